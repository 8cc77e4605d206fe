/*
 * Wraps android.util.Log so messages print only while the debug flag is on, either joining the
 * message parts or expanding a Throwable into its message and stack trace. Every public method
 * routes through log, which splits long text into chunks of at most 2048 characters.
 */
package com.renvenix.baselib.utils;

import android.util.Log;

import com.renvenix.baselib.base.BaseApplication;

public class NLog {
    private static final String LOG_FORMAT = "%1$s%n%2$s";
    /**
     * Read once from the application instance when the class loads; setDebug replaces it at
     * runtime.
     */
    private static boolean isDebug = BaseApplication.instance.getMIsDebug();

    public NLog() {
    }

    public static void d(String tag, Object... message) {
        log(Log.DEBUG, null, tag, message);
    }

    public static void i(String tag, Object... message) {
        log(Log.INFO, null, tag, message);
    }

    public static void w(String tag, Object... message) {
        log(Log.WARN, null, tag, message);
    }

    /**
     * Passes a null tag and no message parts, so only the throwable's text is printed.
     */
    public static void e(Throwable t) {
        log(Log.ERROR, t, null);
    }

    public static void e(String tag, Object... message) {
        log(Log.ERROR, null, tag, message);
    }

    public static void e(Throwable t, String tag, Object... message) {
        log(Log.ERROR, t, tag, message);
    }

    /**
     * When a throwable is given, the message parts are ignored; a null or empty parts array gives
     * an empty string, which prints nothing.
     */
    private static void log(int type, Throwable throwable, String tag, Object... message) {
        if (!isDebug) return;
        String msg = "";
        if (throwable == null) {
            if (message != null && message.length > 0) {
                StringBuilder builder = new StringBuilder();

                for (Object log : message) {
                    builder.append(String.valueOf(log));
                }

                msg = builder.toString();
            }
        } else {
            msg = String.format(LOG_FORMAT, throwable.getMessage(), Log.getStackTraceString(throwable));
        }

        // 分段输出，避免单条日志过长被截断
        int index = 0;
        int maxLength = 2048;

        // A 5000-character message prints as chunks 0-2048, 2048-4096 and 4096-5000; an empty
        // message prints no line at all.
        while(index < msg.length()) {
            int addLength = index + maxLength;
            int end = addLength > msg.length() ? msg.length() : addLength;

            try {
                Log.println(type, tag, msg.substring(index, end));
            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
                return;
            }

            index = end;
        }

    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static void setDebug(boolean isD) {
        isDebug = isD;
    }
}
