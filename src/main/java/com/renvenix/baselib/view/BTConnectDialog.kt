/*
 * Shows a Bluetooth connection progress dialog whose layout switches between a connecting group
 * and a result group as the caller reports states through setConnectState. Its width is a fraction
 * of the display width. setSize sets it after each show, and again whenever a MutiChangeHost
 * context reports a size change through the registered listener. The close and retry buttons pass
 * their clicks to listeners supplied by the caller.
 */
package com.renvenix.baselib.view

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.renvenix.baselib.R
import com.renvenix.baselib.base.MutiChangeHost
import com.renvenix.baselib.base.OnMutiSizeChangeListener
import com.renvenix.baselib.battery.api.TCBleAPI

/**
 * 蓝牙连接弹框
 */
class BTConnectDialog(context: Context) : Dialog(context, R.style.CustomDialog) {

    /**
     * Kept as a field so the host holds this dialog's resize callback; each callback recomputes
     * the width for the current orientation.
     */
    private val mSizeChangeListener = object : OnMutiSizeChangeListener {
        override fun onSizeChange() {
            setSize()
        }
    }

    init {
        initDialog()
        if (context is MutiChangeHost) {
            context.setOnMutiSizeChangeListener(mSizeChangeListener)
        }
    }

    /**
     * Until a close listener is set, the close icon only dismisses the dialog.
     */
    private fun initDialog() {
        setContentView(R.layout.dialog_bt_connect)
        window?.setWindowAnimations(R.style.BottomInOut)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
    }

    /**
     * 0 正在连接
     * 1 超时
     * 2 连接成功
     */
    fun setConnectState(state: Int) {
        // Any state other than timeout or connecting is logged as success, including values that
        // the view switch below ignores.
        Log.e("lyf","state:"+when(state){
            TCBleAPI.OnStateChangeListener.STATE_TIME_OUT->{
                "蓝牙连接超时"
            }
            TCBleAPI.OnStateChangeListener.STATE_CONNECTING->{
                "蓝牙连接中"
            }
            else->{
                "蓝牙连接成功"
            }
        })

        // An unmatched state changes nothing, so the previous groups and texts stay on screen.
        // Timeout shows the close group and the failure icon; connected hides that group and shows
        // the success icon in the same status views.
        when (state) {
            TCBleAPI.OnStateChangeListener.STATE_CONNECTING -> {
                findViewById<Group>(R.id.group_connecting).visibility = View.VISIBLE
                findViewById<Group>(R.id.group_connect_status).visibility = View.GONE
                findViewById<Group>(R.id.group_connect_close).visibility = View.GONE
            }
            TCBleAPI.OnStateChangeListener.STATE_TIME_OUT -> {
                findViewById<Group>(R.id.group_connecting).visibility = View.GONE
                findViewById<Group>(R.id.group_connect_status).visibility = View.VISIBLE
                findViewById<Group>(R.id.group_connect_close).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_connect_finish_status)
                    .setImageResource(R.mipmap.icon_bluetooth_connect_fail)
                findViewById<TextView>(R.id.tv_desc_fail).setText(R.string.tip_bt_connect_fail)
            }
            TCBleAPI.OnStateChangeListener.STATE_CONNECTED -> {
                findViewById<Group>(R.id.group_connecting).visibility = View.GONE
                findViewById<Group>(R.id.group_connect_status).visibility = View.VISIBLE
                findViewById<Group>(R.id.group_connect_close).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_connect_finish_status)
                    .setImageResource(R.mipmap.icon_bluetooth_connect_success)
                findViewById<TextView>(R.id.tv_desc_fail).setText(R.string.bt_connect_success)
            }
        }
    }

    fun setSize() {
        val window = window
        if (window != null) {
            val display = window.windowManager.defaultDisplay
            Log.d("yhx", "display.width=" + display.width)
            val ori = window.context.resources.configuration.orientation
            Log.d("yhx", "ori=$ori")
            // Landscape uses half the display width and portrait uses 70%, so a 1080-pixel
            // portrait display gives 756; any other orientation keeps the current width.
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                //横屏
                window.attributes.width = (display.width * 0.5).toInt()
            } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
                //竖屏
                window.attributes.width = (display.width * 0.7).toInt()

            }
            // Assigning the attributes back to the window is what makes the new width take effect.
            this.window!!.attributes = window.attributes
        }
    }


    fun setOnRetryClickListener(listener: View.OnClickListener) {
        findViewById<Button>(R.id.btn_rescan).setOnClickListener {
            listener.onClick(it)
        }
    }

    /**
     * Replaces the default dismiss handler, so the dialog closes only if the given listener
     * dismisses it.
     */
    fun setOnCloseClickListener(listener: View.OnClickListener) {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            listener.onClick(it)
        }
    }


    /**
     * The width is recalculated on every show, after the base class has shown the window.
     */
    override fun show() {
        super.show()
        setSize()
    }


}
