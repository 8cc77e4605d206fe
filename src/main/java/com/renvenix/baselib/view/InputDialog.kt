/*
 * Builds its whole view in code: a padded vertical panel with a hidden title, a hidden message, a
 * single-line input and a row of two equal-width buttons. Cancel passes the raw input to
 * noOnClick, and confirm passes the trimmed input to yesOnClick. Both handlers only dismiss by
 * default, so subclasses override them to act on the text.
 */
package com.renvenix.baselib.view

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.renvenix.baselib.R

/**
 * A dialog with a message, one input field prefilled with text, and confirm / cancel buttons that
 * hand the input to yesOnClick / noOnClick.
 */
open class InputDialog(context: Context, text: String?) : Dialog(context, R.style.CustomDialog) {
    /**
     * Protected so that a subclass such as EmailInputDialog can fill the title and show it;
     * otherwise it stays GONE.
     */
    protected val mTitleView = TextView(context)
    private val mMessageView = TextView(context)
    val mInput = EditText(context)

    init {
        val padding = context.resources.getDimensionPixelSize(R.dimen.dp_20)
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setPadding(padding, padding, padding, padding)
        root.setBackgroundResource(R.drawable.shape_bottom_bg)
        mTitleView.visibility = View.GONE
        mMessageView.visibility = View.GONE
        mInput.setSingleLine()
        // A null prefill gives an empty field.
        mInput.setText(text ?: "")
        // Places the cursor after the prefilled text.
        mInput.setSelection(mInput.text.length)
        val buttons = LinearLayout(context)
        val cancel = Button(context)
        cancel.setText(R.string.cancel)
        cancel.setOnClickListener { noOnClick(mInput.text.toString()) }
        val confirm = Button(context)
        confirm.setText(R.string.confirm)
        confirm.setOnClickListener { yesOnClick(mInput.text.toString().trim()) }
        // Zero width with weight 1 splits the row evenly between the two buttons.
        buttons.addView(cancel, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        buttons.addView(confirm, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        root.addView(mTitleView)
        root.addView(mMessageView)
        root.addView(mInput)
        root.addView(buttons)
        setContentView(root)
    }

    fun setMessage(message: String) {
        // The message stays hidden until this is called.
        mMessageView.text = message
        mMessageView.visibility = View.VISIBLE
    }

    fun setHintText(hint: String) {
        mInput.hint = hint
    }

    open fun yesOnClick(input: String) {
        dismiss()
    }

    open fun noOnClick(input: String?) {
        dismiss()
    }
}
