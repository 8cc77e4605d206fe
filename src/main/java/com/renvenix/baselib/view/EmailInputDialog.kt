package com.renvenix.baselib.view

import android.content.Context
import android.text.InputType
import android.view.View

/**
 * InputDialog for an e-mail address: the prompt above the field, the field prefilled.
 */
open class EmailInputDialog(context: Context, prompt: String, prefilled: String?) : InputDialog(context, prefilled) {
    init {
        mTitleView.text = prompt
        mTitleView.visibility = View.VISIBLE
        mInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
    }
}
