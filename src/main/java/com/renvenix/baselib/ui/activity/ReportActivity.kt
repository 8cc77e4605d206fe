/*
 * Shows three report pages in a swipeable pager under a tab strip. initView fills the fragment
 * list, gives it to TabFragmentPagerAdapter on view_pager, then builds the MagicIndicator strip
 * from mTitles. ViewPagerHelper.bind links the two, so swiping moves the tab line and tapping a
 * title switches the page. Fragments and titles are matched by index, so both must keep the same
 * order and length.
 */
package com.renvenix.baselib.ui.activity

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.fragment.app.Fragment
import com.renvenix.baselib.R
import com.renvenix.baselib.ui.adapter.TabFragmentPagerAdapter
import com.renvenix.baselib.ui.fragment.ChargeReportFragment
import com.renvenix.baselib.ui.fragment.HealthyFragment
import com.renvenix.baselib.ui.fragment.SystemReportFragment
import com.renvenix.baselib.view.ColorFlipPagerTitleView
import com.renvenix.batterytest.base.BaseActivity
import kotlinx.android.synthetic.main.activity_report.*
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class ReportActivity : BaseActivity() {

    /**
     * Page order is fixed by the adds in initView: 0 HealthyFragment, 1 SystemReportFragment, 2
     * ChargeReportFragment.
     */
    private var mFragmentList: ArrayList<Fragment> =ArrayList()
    /**
     * Its size (3) sets the number of tabs, so it has to equal the number of fragments added in
     * initView.
     */
    val mTitles = arrayOf(R.string.healthy, R.string.start_test, R.string.charge)

    override fun showToolbar(): Boolean {
        return true
    }

    override fun start() {

    }

    override fun layoutId(): Int = R.layout.activity_report

    override fun setLeftTitle(): String = getString(R.string.report_title)

    override fun initView() {
        setStatusBar(R.color.main_bg);
        mFragmentList.add(HealthyFragment.newInstance());
        mFragmentList.add(SystemReportFragment.newInstance());
        mFragmentList.add(ChargeReportFragment.newInstance());
        val tabFragmentPagerAdapter = TabFragmentPagerAdapter(
                supportFragmentManager, mFragmentList)
        view_pager.adapter = tabFragmentPagerAdapter
        initMagicIndicator();
        // Opens on the first page, the health report.
        view_pager.setCurrentItem(0)
    }

    private fun initMagicIndicator() {
        val magicIndicator: MagicIndicator = findViewById<View>(R.id.magic_indicator) as MagicIndicator
        magicIndicator.setBackgroundColor(Color.parseColor("#fafafa"))
        val commonNavigator = CommonNavigator(this)
        commonNavigator.scrollPivotX = 0.65f
        // Adjust mode spreads the titles evenly across the strip's width instead of letting them
        // scroll.
        commonNavigator.isAdjustMode = true
        commonNavigator.isSkimOver = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mTitles.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val colorTransitionPagerTitleView = ColorFlipPagerTitleView(context)
                colorTransitionPagerTitleView.text = getString(mTitles[index])
                colorTransitionPagerTitleView.textSize = 20.0f
                colorTransitionPagerTitleView.normalColor = Color.parseColor("#9e9e9e")
                colorTransitionPagerTitleView.selectedColor = Color.parseColor("#00c853")
                // Each click handler captures its own index, so tapping title 2 jumps straight to
                // the charge page.
                colorTransitionPagerTitleView.setOnClickListener { view_pager.setCurrentItem(index) }
                return colorTransitionPagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the line at the fixed lineWidth (40dp) under the selected
                // title instead of sizing it to the text.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
                indicator.lineWidth = UIUtil.dip2px(context, 40.0).toFloat()
                indicator.roundRadius = UIUtil.dip2px(context, 3.0).toFloat()
                // With an accelerating start and a decelerating end, the line's two ends move at
                // different speeds during a swipe, so it stretches and then settles.
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                indicator.setColors(Color.parseColor("#00c853"))
                return indicator
            }
        }
        magicIndicator.navigator = commonNavigator
        // Without this binding the strip would not follow swipes; title taps would still change
        // pages through their own listeners.
        ViewPagerHelper.bind(magicIndicator, view_pager)

    }

    override fun initData() {

    }
}
