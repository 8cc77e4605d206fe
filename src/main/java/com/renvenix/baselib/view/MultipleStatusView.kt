/*
 * A frame layout that shows either a centered progress bar or its other children, never both at
 * once.
 */
package com.renvenix.baselib.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * Switches between a loading view and the content views that the layout puts inside it.
 */
class MultipleStatusView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val mLoadingView = ProgressBar(context)

    fun showLoading() = show(true)

    fun showContent() = show(false)

    private fun show(loading: Boolean) {
        // The progress bar is added on the first show call, after any children inflated from the
        // layout, and later calls find it already attached.
        if (mLoadingView.parent == null) {
            addView(mLoadingView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // A child is visible only when its role matches the request: the progress bar for
            // showLoading, every other child for showContent.
            child.visibility = if ((child === mLoadingView) == loading) View.VISIBLE else View.GONE
        }
    }
}
