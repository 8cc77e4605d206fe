/*
 * Main screen with two tabs, each backed by a fragment in fl_container. A tab selection goes to
 * switchFragment. In one transaction it hides every held fragment, then shows or adds the fragment
 * for that position and records it in mIndex. mIndex is saved and read back in onCreate, and
 * fragments restored by the framework are found again by tag. Back pressed twice within two
 * seconds finishes the activity.
 */
package com.renvenix.batterytest.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.renvenix.batterytest.R
import com.renvenix.batterytest.base.BaseActivity
import com.renvenix.batterytest.mvp.model.bean.TabEntity
import com.renvenix.batterytest.ui.fragment.HomeFragment
import com.renvenix.batterytest.ui.fragment.MessageFragment
import com.renvenix.batterytest.ui.fragment.MoreFragment
import com.renvenix.batterytest.ui.fragment.ReportFragment
import com.renvenix.batterytest.utils.ToastUtils
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {

    /**
     * Tab select / unselect icon ids
     */
    private val mIconUnSelectIds = intArrayOf(R.mipmap.tabbar_cs_default,
            R.mipmap.tabbar_more_default)
    // initTab reads the titles and both icon arrays by the same index. All three arrays must have
    // the same length, or a longer mTitles overruns the icon arrays.
    private val mIconSelectIds = intArrayOf(R.mipmap.tabbar_cs_selected,
            R.mipmap.tabbar_more_selected)

    private val mTitles = arrayOf(R.string.test
            , R.string.more
    )
    private val mTabEntities = ArrayList<CustomTabEntity>()
    private var mHomeFragment: HomeFragment? = null
    private var mReportFragment: ReportFragment? = null
    private var mMessageFragment: MessageFragment? = null
    private var mMoreFragment: MoreFragment? = null

    /**
     * tabLayout default select position
     * Default is 0
     */
    private var mIndex: Int = 0

    // Time in milliseconds of the last back press that showed the exit tip. It starts at 0, so the
    // first press always shows the tip.
    private var mExitTime: Long = 0L

    override fun layoutId(): Int = R.layout.activity_main

    override fun onCreate(savedInstanceState: Bundle?) {
        //取得相关信息
        if (savedInstanceState != null) {
            // Read before super.onCreate so the restored index is ready for the tab and fragment
            // setup below. A missing key gives 0.
            mIndex = savedInstanceState.getInt("currTabIndex")
        }
        super.onCreate(savedInstanceState)
        // Fragments restored with the saved state are reused, not added a second time.
        mHomeFragment = supportFragmentManager.findFragmentByTag("home") as HomeFragment?
        mMoreFragment = supportFragmentManager.findFragmentByTag("more") as MoreFragment?

        initTab()
        tab_layout.setCurrentTab(mIndex)
        switchFragment(mIndex)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Asks only on Android 6.0 and above, and only when the permission is not yet
                // granted. 10 is the request code returned with the result.
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), 10)
            }
        }
    }

    private fun initTab() {
        for (i in mTitles.indices) {
            mTabEntities.add(TabEntity(getString(mTitles[i]), mIconSelectIds[i], mIconUnSelectIds[i]))
        }
        tab_layout.setTabData(mTabEntities)
        tab_layout.setTextSelectColor(Color.RED)
        tab_layout.setTextUnselectColor(Color.BLACK)
        tab_layout.setOnTabSelectListener(object : OnTabSelectListener {
            // Each selection goes through switchFragment, which updates mIndex so the choice is
            // saved with the state.
            override fun onTabSelect(position: Int) {
                switchFragment(position)
            }

            override fun onTabReselect(position: Int) {

            }
        })
    }

    private fun switchFragment(position: Int) {
        val ft = supportFragmentManager.beginTransaction()
        hideFragments(ft)
        // Positions other than 0 and 1 show no fragment, because all fragments were hidden above.
        // Such a position still becomes mIndex.
        when (position) {
            0 -> {
                // show() returns the transaction and never null. An existing fragment is only
                // shown, and the add branch runs only when the field is null. The tag lets
                // onCreate find the fragment after a restore.
                if (mHomeFragment == null || ft.show(mHomeFragment as Fragment) == null) {
                    mHomeFragment = HomeFragment.newInstance(Bundle())
                    ft.add(R.id.fl_container, mHomeFragment as HomeFragment, "home")
                }
                this.setStatusBar(R.color.main_bg)
            }
            1 -> {
                if (mMoreFragment == null || ft.show(mMoreFragment as Fragment) == null) {
                    mMoreFragment = MoreFragment.newInstance(Bundle())
                    ft.add(R.id.fl_container, mMoreFragment as MoreFragment, "more")
                }
                this.setStatusBar(R.color.bgColor)
            }
        }
        mIndex = position
        tab_layout.setCurrentTab(mIndex)
        // Lets the switch commit even after the state was saved, though then the change can be
        // lost on restore.
        ft.commitAllowingStateLoss()
    }

    private fun hideFragments(ft: FragmentTransaction) {
        if (mHomeFragment != null) {
            ft.hide(mHomeFragment as Fragment)
        }
        if (mReportFragment != null) {
            ft.hide(mReportFragment as Fragment)
        }
        if (mMessageFragment != null) {
            ft.hide(mMessageFragment as Fragment)
        }
        if (mMoreFragment != null) {
            ft.hide(mMoreFragment as Fragment)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (tab_layout != null) {
            outState.putInt("currTabIndex", mIndex)
        }
    }


    @SuppressLint("RestrictedApi")
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at time t stores t. A press at t+1500 is within 2000 ms and
            // finishes the activity. A press at t+2500 shows the tip again and restarts the
            // window.
            if (System.currentTimeMillis() - mExitTime <= 2000) {
                finish()
            } else {
                mExitTime = System.currentTimeMillis()
                val exitTips = getString(R.string.exit_tips)
                ToastUtils.showToast(exitTips)
            }
            // Returning true consumes the back key, so the default back handling never runs for
            // it.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun start() {

    }

    override fun initView() {

    }

    override fun initData() {
    }
}
