/*
 * Shows a fixed-layout permission prompt whose width is a share of the display width: 70% in
 * portrait, 55% in landscape. The width is set each time the dialog is shown and again whenever a
 * host context implementing MutiChangeHost reports a size change; callers attach their own
 * handlers to the close and settings buttons.
 */
package com.renvenix.batterytest.view

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.util.Log
import android.view.View
import android.widget.Button
import com.renvenix.baselib.base.MutiChangeHost
import com.renvenix.baselib.base.OnMutiSizeChangeListener
import com.renvenix.batterytest.R

class PermissionRequestDialog constructor(context: Context) : Dialog(context, R.style.CustomDialog) {
    /**
     * Held in a field so that the same listener instance is registered with the host.
     */
    private val mSizeChangeListener: OnMutiSizeChangeListener = object : OnMutiSizeChangeListener {
        override fun onSizeChange() {
            setSize()
        }
    }

    init {
        initDialog()
        // Other contexts get no resize callbacks, so the width is only recomputed on show().
        if (context is MutiChangeHost){
            context.setOnMutiSizeChangeListener(this.mSizeChangeListener)
        }
    }

    private fun initDialog(){
        setContentView(R.layout.permission_request_dialog)
    }

    override fun show() {
        super.show()
        setSize()
    }

    fun setSize(){
        var dialogWindow = window
        if (dialogWindow != null){
            var m = dialogWindow.windowManager.defaultDisplay

            Log.d("dlg","TipDialog.display.width="+m.width)
            var configuration = dialogWindow.context.resources.configuration
            // Portrait uses a wider share of the screen than landscape
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT){
                // A display 1080 pixels wide gives 756 in portrait and 594 in landscape.
                dialogWindow.attributes.width = (m.width.toDouble() * 0.7).toInt()
            }else{
                dialogWindow.attributes.width = (m.width.toDouble() * 0.55).toInt()
            }

            // Reassigning the attributes is what applies the changed width to the window.
            window!!.attributes = dialogWindow.attributes
        }
    }

    public fun setOnCancelClickListener(listener: View.OnClickListener){
        var btnClose = findViewById<Button>(R.id.btn_close)
        // The click only forwards to the caller's listener; the dialog does not dismiss itself
        // here.
        btnClose.setOnClickListener { listener.onClick(it) }
    }

    public fun setOnConfirmClickListener(listener: View.OnClickListener){
        var btnSetting = findViewById<Button>(R.id.btn_setting)
        btnSetting.setOnClickListener { listener.onClick(it) }
    }
}
