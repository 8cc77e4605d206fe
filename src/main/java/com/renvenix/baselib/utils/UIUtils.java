/*
 * Small view and system helpers: compound drawables sized to their own bounds, click debouncing,
 * GPS and location checks, opening location settings, half-up rounding to two decimals and
 * timestamp text. The debounce keeps its last accepted time in one static field, so every caller
 * in the process shares the same one-second window.
 */
package com.renvenix.baselib.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UIUtils {
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private static long lastClickTime;

    /**
     * A drawable with its bounds set to its own size, ready for TextView.setCompoundDrawables.
     */
    public static Drawable getCompoundDrawables(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }

    /**
     * True when called again within one second of the last call that returned false.
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        // A rejected call leaves lastClickTime unchanged, so rapid taps are measured from the last
        // accepted one. Taps at t, t+600 ms and t+1100 ms return false, true and false.
        if (now - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static boolean hasGPSDevice(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // This lists all providers rather than asking whether GPS is switched on, so it reports
        // whether the hardware exists, not whether it is enabled.
        return manager != null && manager.getAllProviders() != null
                && manager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
    }

    /**
     * 判断GPS或网络定位是否开启
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider being on counts as enabled; a missing LocationManager counts as off.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Opens the system location settings, where the user switches location on.
     */
    public static void openGPS(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // NEW_TASK lets a non-Activity context such as the application start the settings screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Rounds half up to two decimals, e.g. 12.345 gives "12.35" and 12.3 gives "12.30".
     */
    public static String keepTwoDecimal(double value) {
        // String.valueOf gives the double's shortest decimal form, so 12.345 rounds up to 12.35
        // instead of following the binary value just below it. toPlainString keeps the result out
        // of exponent notation.
        return new BigDecimal(String.valueOf(value)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static String millis2String(long millis) {
        // The date is formatted in the default time zone and locale, with a new formatter on each
        // call, so no SimpleDateFormat instance is shared between threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }
}
