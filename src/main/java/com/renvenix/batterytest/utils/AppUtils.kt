package com.renvenix.batterytest.utils

import android.content.Context

object AppUtils {
    /**
     * The installed version name of this package.
     */
    fun getVerName(context: Context): String {
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
