/*
 * Shows Android toasts. The short and long text overloads pass through showToast, which returns
 * without showing anything when context is null. The gravity overload builds its own short toast
 * and places it with no x or y offset.
 */
package com.renvenix.baselib.utils;

import android.content.Context;
import android.widget.Toast;

public class NToast {

    public static void shortToast(Context context, int resId) {
        // The string resource is resolved first, and the resulting text then takes the plain short
        // path.
        shortToast(context, context.getString(resId));
    }

    public static void shortToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * gravity is a Gravity value, e.g. Gravity.CENTER (17).
     */
    public static void shortToast(Context context, String text, int gravity) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    public static void longToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_LONG);
    }

    public static void showToast(Context context, String text, int duration) {
        if (context == null) return;
        Toast.makeText(context, text, duration).show();
    }
}
