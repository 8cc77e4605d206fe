/*
 * Shares a report by email in two HTTP steps: a multipart upload of the file, whose JSON reply
 * gives a URL, then a form post that sends that URL with recipients, subject and text to a share
 * service. Tools.Companion.isChinese() picks the host for each step, and atServer can redirect
 * both. Each request runs asynchronously on OkHttp, and its result is posted back through a
 * Handler created on the calling thread, so every public method must be called on a thread with a
 * Looper. Results reach PresenterCallback under the Bundle keys "reportUrl" (upload) and "code"
 * (share); every failure reports -1.
 */
package com.renvenix.baselib.base;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.renvenix.baselib.utils.NLog;
import com.renvenix.baselib.utils.Tools;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportAction {

    private String tag = "ReportAction";

    /**
     * The system property report.server (for example http://127.0.0.1:8080) points both requests
     * at another server, keeping each URL's path and query; without it the given URLs stay.
     */
    private static String atServer(String url) {
        String server = System.getProperty("report.server");
        return TextUtils.isEmpty(server) ? url : url.replaceFirst("^https://[^/?]+", server);
    }

    /**
     * 分享报告
     */
    public void shareReportByEmailLaunch(String email, String filePath, String theme, String content,String sn, PresenterCallback callback) {
        // The share request starts only from the upload's success callback, so it runs after the
        // upload finishes, on the Handler thread the upload captured.
        uploadReportFile(filePath, new PresenterCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                // The upload calls onSuccess even when the server's code is non-zero or its JSON
                // is unreadable, leaving reportUrl empty; that case becomes onFailure(-1) here.
                if (bundle != null && !TextUtils.isEmpty(bundle.getString("reportUrl"))) {
                    String reportUrl = bundle.getString("reportUrl");
                    shareReportURLByEmailLaunch(email, reportUrl, theme, content,sn, callback);
                } else {
                    callback.onFailure(-1);
                }
            }

            @Override
            public void onFailure(int error_id) {
                // The id is passed through unchanged; uploadReportFile only ever reports -1.
                callback.onFailure(error_id);
            }
        });
    }

    //==上传报告文件
    public void uploadReportFile(String filePath, final PresenterCallback callback) {
        String serverUrl;
        if (Tools.Companion.isChinese())//中国用中国服务器
        {
            serverUrl = "https://upload-cn.example?action=sharefile_service.upload_file";
        } else {
            serverUrl = "https://upload-us.example?action=sharefile_service.upload_file";
        }
        String requestUrl = atServer(serverUrl);
        NLog.e(tag, "requestUrl ----->" + requestUrl);

        // The file is not read here; OkHttp streams its bytes when it writes the body, so a
        // missing or unreadable file shows up as an IOException in onFailure.
        File file = new File(filePath);
        MediaType MEDIA_TYPE_OCTET_STREAM = MediaType.parse("application/octet-stream");
        String reportname = "report_file";
        try {
            // Form encoding turns spaces into '+', so "my report.pdf" is sent as "my+report.pdf";
            // if encoding throws, the name stays "report_file".
            reportname = URLEncoder.encode(file.getName(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        MultipartBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", reportname,
                        RequestBody.create(MEDIA_TYPE_OCTET_STREAM, file))
                .addFormDataPart("type", "0")
                .build();

        // Only each part body's toString is logged, not the file contents.
        List<MultipartBody.Part> list = formBody.parts();
        for (int i = 0; i < list.size(); i++) {
            MultipartBody.Part part = list.get(i);
            NLog.e(tag, part.body().toString());
        }

        final Request request = new Request.Builder()
                .url(requestUrl)
                .post(formBody)
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        final OkHttpClient.Builder builder = okHttpClient.newBuilder()
                .writeTimeout(50, TimeUnit.SECONDS);
        // A new client is built on every call, with 50 s connect and write timeouts and a 100 s
        // read timeout.
        OkHttpClient client = builder.readTimeout(100, TimeUnit.SECONDS).connectTimeout(50, TimeUnit.SECONDS).build();
        Call call = client.newCall(request);
        // Handler() binds to the calling thread's Looper, so every callback below runs on that
        // thread rather than on OkHttp's worker thread.
        final Handler handler = new Handler();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                NLog.e(tag, "onFailure ----->" + e.getMessage());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(-1);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // code stays -1 if the body has no integer "code" or fails to parse.
                int code = -1;
                if (response.isSuccessful()) {
                    // string() reads the whole body and closes it, so this branch needs no
                    // explicit close.
                    String responseStr = response.body().string();
                    NLog.e(tag, "response ----->" + responseStr);
                    String reportUrl = "";
                    try {
                        JSONObject jsonObject = new JSONObject(responseStr);
                        code = jsonObject.getInt("code");
                        // Only code 0 yields data.url; any other code, a missing "data" or "url",
                        // or bad JSON leaves reportUrl empty, and onSuccess is still posted.
                        if(code == 0 ){
                            JSONObject data = jsonObject.getJSONObject("data");
                            reportUrl = data.getString("url");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (callback != null) {
                        final Bundle bundle = new Bundle();
                        bundle.putString("reportUrl", reportUrl);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(bundle);
                            }
                        });
                    }
                } else {
                    NLog.e("msp", "response ----->" + response);
                    // The body of a non-2xx response is never read, so it is closed here to
                    // release the connection.
                    response.close();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(-1);
                        }
                    });
                }

            }
        });
    }

    //==发送邮件 url
    public void shareReportURLByEmailLaunch(String emails, String reportUrl, String theme, String content,String sn, PresenterCallback callback) {
        String serverUrl;
        // Region picks the share host, just as it picks the upload host.
        if (Tools.Companion.isChinese()) {
            serverUrl = "https://share-cn.example/Home/Index/shareByEmail?";
        } else {
            serverUrl = "https://share-us.example/Home/Index/shareByEmail?";
        }

        String requestUrl = atServer(serverUrl);
        NLog.e(tag, "requestUrl ----->" + requestUrl);
        // Created on the calling thread, so callbacks are delivered there; when called from
        // shareReportByEmailLaunch, that is the upload's Handler thread.
        final Handler handler = new Handler();
        OkHttpClient okHttpClient = new OkHttpClient();
        // language is the default locale's language code, for example "en" or "zh"; the other
        // fixed fields go to the server as literal strings.
        FormBody formBody = new FormBody.Builder()
                .add("emails", emails)
                .add("file_url", reportUrl)
                .add("type", "1")
                .add("theme", theme)
                .add("content", content)
                .add("operator", "user")
                .add("sn", sn)
                .add("language", Locale.getDefault().getLanguage())
                .add("project_type", "9")
                .build();

        // Names and values are logged in their URL-encoded form, as they will be sent.
        for (int i = 0; i < formBody.size(); i++) {
            NLog.e(tag, formBody.encodedName(i) + ":" + formBody.encodedValue(i));
        }

        final Request request = new Request.Builder()
                .url(requestUrl)
                .post(formBody)
                .build();

        OkHttpClient.Builder builder = okHttpClient.newBuilder()
                .writeTimeout(50, TimeUnit.SECONDS);
        OkHttpClient client = builder.readTimeout(100, TimeUnit.SECONDS).connectTimeout(50, TimeUnit.SECONDS).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                NLog.e(tag, "onFailure ----->" + e.getMessage());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(-1);
                    }
                });


            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Any 2xx status ends in onSuccess with the server's code in the Bundle (-1 if it
                // could not be parsed), so callers must read that code to learn the server's
                // result.
                if (response.isSuccessful()) {
                    String responseStr = response.body().string();
                    NLog.e(tag, "response ----->" + responseStr);
                    int code = -1;
                    try {
                        JSONObject jsonObject = new JSONObject(responseStr);
                        code = jsonObject.getInt("code");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final Bundle bundle = new Bundle();
                    bundle.putInt("code", code);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(bundle);
                        }
                    });
                } else {
                    // Non-2xx status: the unread response is closed and the caller gets
                    // onFailure(-1).
                    NLog.e(tag, "response ----->" + response);
                    response.close();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(-1);
                        }
                    });
                }

            }
        });
    }
}
