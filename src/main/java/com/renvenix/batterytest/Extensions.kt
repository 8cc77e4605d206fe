/*
 * Small shared helpers: a Fragment toast, dp/px conversion on a View, a minutes/seconds label and
 * a byte-count label in KB or MB.
 */
package com.renvenix.batterytest

import android.content.Context
import android.view.View
import android.widget.Toast

import androidx.fragment.app.Fragment

/***
 *  视图类扩展
 *
 *  @see 该类为Android视图控件的扩展方法和属性等 扩展函数
 */

fun Fragment.showToast(content: String): Toast {
    // Returns the toast after show() so the caller can cancel it; the context comes from the host
    // activity.
    return Toast.makeText(activity?.applicationContext, content, Toast.LENGTH_SHORT).apply {
        show()
    }
}

/**
 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
 */
fun View.dip2px(dipValue: Float): Int {
    val scale = resources.displayMetrics.density
    // Adding 0.5 before truncating rounds positive values to the nearest pixel, e.g. density 2.0
    // and 10.3 dp give 20.6 + 0.5 = 21.1, so 21 px.
    return (dipValue * scale + 0.5f).toInt()
}

/**
 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
 */
fun View.px2dip(pxValue: Float): Int {
    val scale: Float = resources.displayMetrics.density
    return (pxValue / scale + 0.5f).toInt()
}

/**
 * 时间控件显示的时间格式
 */
fun durationFormat(duration: Long?): String {
    if (duration != null) {
        // The duration is in seconds and each part is zero-padded to two digits, e.g. 125 gives
        // "02' 05''" and 754 gives "12' 34''".
        return if (duration / 60L <= 9) {
            if (duration % 60L <= 9) {
                "0" + duration / 60L + "' " + "0" + duration % 60L + "''"
            } else {
                "0" + duration / 60L + "' " + duration % 60L + "''"
            }
        } else {
            if (duration % 60L <= 9) {
                (duration / 60L).toString() + "' " + "0" + duration % 60L + "''"
            } else {
                (duration / 60L).toString() + "' " + duration % 60L + "''"
            }
        }
    }
    // A null duration always ends here.
    throw NullPointerException()
}

/**
 * 数据大小转换
 */
fun Context.dataFormat(total: Long): String {
    var data_size = (total / 1024).toInt()
    val data_str: String
    // The KB value is truncated by integer division, e.g. 300000 bytes gives 292 KB.
    if (data_size < 512) { // 如果文件大小小于 512k显示为KB为单位
        data_str = data_size.toString() + " KB"
    } else {
        // 为MB为单位
        val f: Double = Math.round((data_size.toDouble() / 1024) * 100).toDouble()
        data_str = (f / 100).toString() + " MB"
    }
    return data_str
}
