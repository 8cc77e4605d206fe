/*
 * Application class that keeps itself in a companion property and starts JXLog with debug output
 * off.
 */
package com.renvenix.batterytest

import com.renvenix.baselib.base.BaseApplication
import com.renvenix.baselib.utils.JXLog

class MyApplication : BaseApplication() {
    companion object {
        lateinit var instance: MyApplication
    }

    init {
        // Set in the constructor, so instance is ready before onCreate.
        instance = this
    }

    override fun onCreate() {
        super.onCreate()
        //设置该库是否打开日志输出
        mIsDebug = false
        JXLog.init(this, mIsDebug)
    }
}
