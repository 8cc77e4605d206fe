package com.renvenix.baselib.view

import android.content.Context

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

/**
 * A pager title whose colour flips from normalColor to selectedColor half way through a swipe.
 */
class ColorFlipPagerTitleView(context: Context) : SimplePagerTitleView(context) {
    private val mChangePercent = 0.5f

    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
        setTextColor(if (leavePercent >= mChangePercent) normalColor else selectedColor)
    }

    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
        setTextColor(if (enterPercent >= mChangePercent) selectedColor else normalColor)
    }
}
