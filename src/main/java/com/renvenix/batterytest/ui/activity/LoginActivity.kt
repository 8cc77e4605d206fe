/*
 * Activity that names activity_login as its layout and leaves its initView, initData and start
 * hooks empty.
 */
package com.renvenix.batterytest.ui.activity

import com.renvenix.batterytest.R
import com.renvenix.batterytest.base.BaseActivity

class LoginActivity:BaseActivity() {
    override fun layoutId(): Int   = R.layout.activity_login

    override fun initView() {

    }

    override fun initData() {

    }
    override fun start() {

    }
}
