/*
 * Stores the application object in a companion field when constructed, giving global access to it
 * and its shared mutable flags.
 */
package com.renvenix.baselib.base

import android.app.Application

open class BaseApplication: Application() {
    var mIsDebug = true
    var mIsStartHealth = false; // 是否需要健康报告
    var mIsStartSystem = false; // 是否需要系统跳转
    var mIsRecharged = false;   // 是否已充电

    init {
        instance = this
    }

    companion object {
        lateinit var instance: BaseApplication

        @JvmName("getApp") fun getInstance() = instance
    }
}
