/*
 * Shows a configurable message dialog with a title, a message, and confirm and cancel buttons;
 * callers set the texts and click listeners. Its width is a fraction of the display width, set on
 * each show and again when a MutiChangeHost context reports a size change through the registered
 * listener. showConfirmOnly switches between a two-button look and a confirm-only look.
 */
package com.renvenix.baselib.view

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.renvenix.baselib.R
import com.renvenix.baselib.base.MutiChangeHost
import com.renvenix.baselib.base.OnMutiSizeChangeListener

/**
 * 提示框
 */
class TipDialog(context: Context) : Dialog(context, R.style.CustomDialog) {

    /**
     * Held as a field so the host keeps this dialog's resize callback.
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

    private fun initDialog() {
        setContentView(R.layout.dialog_tip)
    }

    /**
     * Sets the layout's title text view, not the base Dialog's window title.
     */
    fun setTitle(title: String) {
        findViewById<TextView>(R.id.tv_title).text = title
    }

    /**
     * Takes a string resource id rather than the text itself.
     */
    fun setMessage(message: Int) {
        findViewById<TextView>(R.id.tv_message).setText(message)
    }

    fun setMessage(message: String) {
        findViewById<TextView>(R.id.tv_message).text = message
    }

    /**
     * Left alignment uses START, so right-to-left layouts align to their reading start.
     */
    fun setMessageLeft(left: Boolean){
        findViewById<TextView>(R.id.tv_message).gravity = if (left){
            Gravity.START
        }else{
            Gravity.CENTER
        }
    }

    fun setConfirmStr(str: String) {
        findViewById<Button>(R.id.bt_confirm).text = str
    }

    fun setCancel(str: String) {
        findViewById<Button>(R.id.bt_cancel).text = str
    }


    /**
     * True hides the group and gives confirm the single-button background; false restores the
     * group and the paired background.
     */
    fun showConfirmOnly(show: Boolean) {
        if (show) {
            findViewById<Group>(R.id.group).visibility = View.GONE
            findViewById<Button>(R.id.bt_confirm).setBackgroundResource(R.drawable.selector_dialog_confirm_only_bg)
        } else {
            findViewById<Group>(R.id.group).visibility = View.VISIBLE
            findViewById<Button>(R.id.bt_confirm).setBackgroundResource(R.drawable.selector_dialog_confirm_bg)
        }
    }


    fun setSize() {
        val window = window
        if (window != null) {
            val display = window.windowManager.defaultDisplay
            Log.d("yhx", "TipDialog.display.width=" + display.width)
            val ori = window.context.resources.configuration.orientation
            // Portrait uses 70% of the display width and every other orientation uses 55%, so a
            // 1920-pixel landscape display gives 1056.
            if (ori == Configuration.ORIENTATION_PORTRAIT) {//竖屏
                window.attributes.width = (display.width * .7).toInt()
            } else {
                window.attributes.width = (display.width * .55).toInt()
            }
            // Writing the attributes back makes the new width take effect.
            this.window!!.attributes = window.attributes
        }
    }


    fun setOnCancelClickListener(listener: View.OnClickListener) {
        findViewById<Button>(R.id.bt_cancel).setOnClickListener {
            listener.onClick(it)
        }
    }

    fun setOnConfirmClickListener(listener: View.OnClickListener) {
        findViewById<Button>(R.id.bt_confirm).setOnClickListener {
            listener.onClick(it)
        }
    }


    /**
     * The width is recalculated on every show, after the base show.
     */
    override fun show() {
        super.show()
        setSize()
    }

}
