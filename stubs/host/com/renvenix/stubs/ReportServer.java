/*
 * Stand-in for the report server (upload and share by e-mail, used by ReportAction), a server
 * that can't be had here. A small HTTP server on loopback; set the system property report.server
 * to url() to point the app at it.
 *   POST ?action=sharefile_service.upload_file (multipart, part "file"): stores the file and
 *     answers {"code":0,"data":{"url":...}} with a URL that serves it; {"code":1} without a file
 *     part or for a file over maxUploadBytes.
 *   POST /Home/Index/shareByEmail (form): checks that file_url names a stored file and that
 *     emails, theme and content are present, records the mail it would send in mails, and
 *     answers {"code":0}; {"code":1} when something is missing.
 */
package com.renvenix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReportServer {
    private final HttpServer mServer;
    /** Stored uploads by name. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The mails the server was asked to send: the form fields of each share request. */
    public final List<Map<String, String>> mails = new CopyOnWriteArrayList<>();
    /** The largest upload the server stores. */
    public volatile long maxUploadBytes = Long.MAX_VALUE;

    public ReportServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        byte[] body = readAll(exchange.getRequestBody());
        if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
            send(exchange, 200, files.get(path.substring(7)));
        } else if ("POST".equals(exchange.getRequestMethod()) && query != null
                && query.contains("action=sharefile_service.upload_file")) {
            upload(exchange, body);
        } else if ("POST".equals(exchange.getRequestMethod()) && path.equals("/Home/Index/shareByEmail")) {
            share(exchange, form(new String(body, StandardCharsets.UTF_8)));
        } else {
            send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void upload(HttpExchange exchange, byte[] body) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !part.substring(0, headerEnd).contains("name=\"file\"")) continue;
            String headers = part.substring(0, headerEnd);
            int nameStart = headers.indexOf("filename=\"") + 10;
            String name = URLDecoder.decode(headers.substring(nameStart, headers.indexOf('"', nameStart)), "UTF-8");
            String content = part.substring(headerEnd + 4, part.length() - 2);
            if (content.length() > maxUploadBytes) break;
            files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            json(exchange, "{\"code\":0,\"data\":{\"url\":\"" + url() + "/files/" + name + "\"}}");
            return;
        }
        json(exchange, "{\"code\":1}");
    }

    private void share(HttpExchange exchange, Map<String, String> fields) throws IOException {
        String fileUrl = fields.getOrDefault("file_url", "");
        boolean stored = fileUrl.startsWith(url() + "/files/") && files.containsKey(fileUrl.substring((url() + "/files/").length()));
        boolean complete = !fields.getOrDefault("emails", "").isEmpty() && fields.containsKey("theme") && fields.containsKey("content");
        if (stored && complete) {
            mails.add(Collections.unmodifiableMap(fields));
            json(exchange, "{\"code\":0}");
        } else {
            json(exchange, "{\"code\":1}");
        }
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }

    private static void json(HttpExchange exchange, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
