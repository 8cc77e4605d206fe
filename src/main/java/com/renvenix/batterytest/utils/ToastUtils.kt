/*
 * Shows a short toast through the application instance, so no Activity context is needed.
 */
package com.renvenix.batterytest.utils

import android.widget.Toast

import com.renvenix.batterytest.MyApplication

object ToastUtils {
    fun showToast(content: String) {
        Toast.makeText(MyApplication.instance, content, Toast.LENGTH_SHORT).show()
    }
}
