/*
 * Fills the base activity's hooks with almost no work: initView only creates an empty Bundle, and
 * the other hooks do nothing.
 */
package com.renvenix.batterytest.ui.activity

import android.os.Bundle

import com.renvenix.batterytest.base.BaseActivity

class BlankActivity : BaseActivity() {
    private lateinit var bundle:Bundle
    override fun layoutId(): Int {
        return 0
    }

    override fun initView() {
        bundle = Bundle()
    }

    override fun initData() {
    }

    override fun start() {
    }

}
