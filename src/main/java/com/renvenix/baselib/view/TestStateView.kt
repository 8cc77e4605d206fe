/*
 * Shows a bottom bar with a finish button and a next button. initTestState sets the next button's
 * label and visibility, and setOnTestClickedListener wires each button to a caller lambda.
 */
package com.renvenix.baselib.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.renvenix.baselib.R
import com.renvenix.baselib.utils.NLog
import com.renvenix.baselib.utils.PreferencesManager

/**
 *底部按钮状态栏
 */
class TestStateView @JvmOverloads constructor(context: Context?, attrs: AttributeSet?) :
    LinearLayout(context, attrs) {

    init {
        inflate(context, R.layout.l_test_state_view, this)
        setBackgroundResource(R.drawable.shape_bottom_bg)
    }

    /**
     * A null nextTo hides the next button; otherwise the button shows with that label.
     */
    fun initTestState(nextTo: String?) {
        findViewById<MarqueeButton>(R.id.btn_next).visibility =
            if (nextTo != null) View.VISIBLE else View.GONE
        findViewById<MarqueeButton>(R.id.btn_next).text = nextTo ?: ""
        //电池测试不展示立即测试
        val batteryType = PreferencesManager.getInstance(context).get("battery_type", 1)
        NLog.d("yhx", "batteryType=$batteryType")
        if (batteryType == 5) {
            findViewById<MarqueeButton>(R.id.btn_next).visibility = View.GONE
            findViewById<Button>(R.id.btn_finish)
                .setBackgroundResource(R.drawable.selector_common_btn_bg2)
            findViewById<Button>(R.id.btn_finish).setTextColor(context.resources.getColor(R.color.white))
        }
    }

    /**
     * 设置
     * 完成检测
     */
    fun setOnTestClickedListener(
        finish: () -> Unit,
        next: () -> Unit
    ) {
        // Calling this again replaces both earlier handlers.
        findViewById<Button>(R.id.btn_finish).setOnClickListener { finish() }
        findViewById<MarqueeButton>(R.id.btn_next).setOnClickListener { next() }

    }
}
