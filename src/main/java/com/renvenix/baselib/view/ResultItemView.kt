/*
 * Shows a vertical title and value row on a divider background. Both texts are filled from the
 * riv_title and riv_content XML attributes, and code can replace the value later.
 */
package com.renvenix.baselib.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.renvenix.baselib.R

/**
 *结果项视图
 */
class ResultItemView @JvmOverloads constructor(context: Context?, attrs: AttributeSet?) :
    LinearLayout(context, attrs) {

    init {
        inflate(context, R.layout.l_result_item, this)
        orientation = VERTICAL

        setBackgroundResource(R.drawable.shape_item_divider_bg)
        findViewById<TextView>(R.id.tv_content_title).setTextColor(resources.getColor(R.color.white))
        getAttributeSet(attrs)
    }

    /**
     * Missing attributes become empty strings. The typed array is recycled once both strings are
     * read, before the texts are set. Without attrs, the layout's own texts stay.
     */
    private fun getAttributeSet(attrs: AttributeSet?) {
        if (attrs != null) {
            val typedArray = resources.obtainAttributes(attrs, R.styleable.ResultItemView)
            val title = typedArray.getString(R.styleable.ResultItemView_riv_title)
            val content = typedArray.getString(R.styleable.ResultItemView_riv_content)
            typedArray.recycle()
            findViewById<TextView>(R.id.tv_content_title).text = title ?: ""
            findViewById<TextView>(R.id.tv_value).text = content ?: ""
        }
    }

    fun setContentValue(value: String) {
        findViewById<TextView>(R.id.tv_value).text = value
    }

    /**
     * Rounds to the nearest pixel: 1.5 dp at density 3.0 is 4.5, and adding 0.5 before truncation
     * gives 5.
     */
    private fun dp2px(context: Context, dpValue: Float): Int {
        val scale: Float = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

}
