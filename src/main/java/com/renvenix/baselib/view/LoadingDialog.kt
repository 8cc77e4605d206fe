/*
 * Provides a modal loading dialog with a caller-set message, which the user cannot cancel with the
 * back key or a touch outside it; a helper can make the loading panel square after layout.
 */
package com.renvenix.baselib.view

import android.app.Dialog
import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import com.renvenix.baselib.R

/**
 *通用加载框
 */
class LoadingDialog(context: Context) : Dialog(context, R.style.CustomDialog) {

    init {
        initDialog()
    }

    private fun initDialog() {
        setContentView(R.layout.dialog_loading)
        setCancelable(false)
    }

    fun setLoadMessage(tip:String){
        findViewById<TextView>(R.id.tv_desc).text =tip
    }


    /**
     * Posted so it runs after layout has given the panel real sizes; a 200 by 120 panel becomes
     * 200 by 200, and a panel that is already square is left alone.
     */
    private fun updateLoadViewSize() {
        findViewById<LinearLayout>(R.id.ll_loading).post(object : Runnable {
            override fun run() {
                val width = findViewById<LinearLayout>(R.id.ll_loading).width
                val height = findViewById<LinearLayout>(R.id.ll_loading).height
                if (width == height) return
                val size = if (width >= height) width else height
                val layoutParams = findViewById<LinearLayout>(R.id.ll_loading).layoutParams
                layoutParams.width = size
                layoutParams.height = size
                findViewById<LinearLayout>(R.id.ll_loading).layoutParams = layoutParams
            }
        })
    }
}
