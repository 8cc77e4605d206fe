/*
 * Static logging facade in which each level method echoes the message to Android logcat when
 * isShowLog is set and passes a "name $ msg" line with a one-letter level tag to JXLogManager
 * under the shared mOwner. init sets the echo flag, then builds and registers that owner from a
 * relative folder named after the app package, so file writes go to the owner init last created.
 */
package com.renvenix.baselib.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class JXLog {

    private static JXLogManager.LogOwner mOwner;
    /**
     * Starts as true, so logcat echo happens even before init runs; init then replaces it with
     * isDebug.
     */
    private static boolean isShowLog = true;

    public static void init(Context context, boolean isDebug) {
        JXLog.isShowLog = isDebug;
        String filePath = "TCBattreyLogs" + File.separator + context.getApplicationContext().getPackageName();
        mOwner = new JXLogManager.LogOwner(JXLog.class.getSimpleName(), filePath, 5);
        JXLogManager.registerLogOwner(context, mOwner);
    }

    public static void d(String name, String msg) {
        if (isShowLog) {
            Log.d(name, msg);
        }
        // The file write is not gated by isShowLog, so it happens whether or not logcat output is
        // enabled.
        JXLogManager.write(mOwner, "D", name + " $ " + msg);
    }

    public static void d_method(String name, String method, Object... params) {
        String paramsStr = "";
        if (params != null && params.length > 0) {
            for (Object param : params) {
                if (param != null) {
                    // Null params are skipped, so params ("a", null, 3) build "&a&3", and no
                    // params leave an empty string.
                    paramsStr += "&" + param;
                }
            }
        }

        String finalMsg = name + " $ " + method + ", params is " + paramsStr;
        if (isShowLog) {
            Log.d(name, finalMsg);
        }
        JXLogManager.write(mOwner, "D", finalMsg);
    }

    public static void d_bytes(String name, String method, byte[] bytes) {
        String finalMsg = name + " $ " + method + ", bytes is " + byteArrayToHexStr(bytes);
        if (isShowLog) {
            // Goes through NLog only when enabled, and this method makes no JXLogManager write.
            NLog.d(name, finalMsg);
        }
    }

    public static String byteArrayToHexStr(byte[] data) {
        if (data == null)
            return null;
        char[] chars = "0123456789ABCDEF".toCharArray();
        char[] result = new char[2 * data.length];
        for (int i = 0; i < data.length; ++i) {
            // Masking with 255 turns a signed byte such as -1 into 255, whose nibbles 15 and 15
            // give "FF".
            int val = data[i] & 255;
            result[(2 * i)] = chars[(val >>> 4)];
            result[(1 + 2 * i)] = chars[(val & 15)];
        }
        return new String(result);
    }

    public static void i(String name, String msg) {
        if (isShowLog) {
            Log.i(name, msg);
        }
        JXLogManager.write(mOwner, "I", name + " $ " + msg);
    }

    public static void w(String name, String msg) {
        if (isShowLog) {
            Log.w(name, msg);
        }
        JXLogManager.write(mOwner, "W", name + " $ " + msg);
    }

    public static void e(String name, String msg) {
        if (isShowLog) {
            Log.e(name, msg);
        }
        JXLogManager.write(mOwner, "E", name + " $ " + msg);
    }

    public static void f(String name, String msg) {
        if (isShowLog) {
            // Logcat shows this at error priority, while the file entry is tagged F.
            Log.e(name, msg);
        }
        JXLogManager.write(mOwner, "F", name + " $ " + msg);
    }

}
