/*
 * Tablet main screen that holds only the home fragment in fl_container. onCreate reuses a home
 * fragment restored by tag or adds a new one. It also asks for coarse location on Android 6.0 and
 * above and registers mReceiver for locale changes. A locale change finishes the activity and ends
 * the process. Back pressed twice within two seconds finishes the activity.
 */
package com.renvenix.batterytest.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.renvenix.baselib.utils.NLog
import com.renvenix.batterytest.R
import com.renvenix.batterytest.base.BaseActivity
import com.renvenix.batterytest.ui.fragment.HomeFragment
import com.renvenix.batterytest.utils.ToastUtils

class MainForPadActivity : BaseActivity() {

    override fun layoutId(): Int = R.layout.activity_main_pad
    private var mHomeFragment: HomeFragment? = null

    private var mExitTime: Long = 0L

    override fun start() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A home page restored with the saved state is reused, not added a second time.
        mHomeFragment = supportFragmentManager.findFragmentByTag("home") as HomeFragment?

        showHome()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), 10)
            }
        }

        registerBroadcastReceiver()
    }

    override fun initView() {

    }

    override fun initData() {
    }

    private fun showHome() {
        val ft = supportFragmentManager.beginTransaction()
        hideFragments(ft)
        // show() returns the transaction rather than null. An existing home fragment is only
        // shown, and a new one tagged home is added only when none is held.
        if (mHomeFragment == null || ft.show(mHomeFragment as Fragment) == null) {
            mHomeFragment = HomeFragment.newInstance(Bundle())
            ft.add(R.id.fl_container, mHomeFragment as HomeFragment, "home")
        }
        this.setStatusBar(R.color.main_bg)
        // Allows the commit even after the state was saved, at the risk of losing this change on
        // restore.
        ft.commitAllowingStateLoss()
    }

    private fun hideFragments(ft: FragmentTransaction) {
        if (mHomeFragment != null) {
            ft.hide(mHomeFragment as Fragment)
        }
    }


    @SuppressLint("RestrictedApi")
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // mExitTime starts at 0, so the first press shows the tip. A second press within 2000
            // ms of that press finishes the activity.
            if (System.currentTimeMillis() - mExitTime <= 2000) {
                finish()
            } else {
                mExitTime = System.currentTimeMillis()
                val exitTips = getString(R.string.exit_tips)
                ToastUtils.showToast(exitTips)
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    /**
     * 语言切换广播
     */
    private fun registerBroadcastReceiver() {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_LOCALE_CHANGED)
        // Registered in onCreate and unregistered in onDestroy, so the receiver is tied to this
        // activity instance.
        registerReceiver(mReceiver, filter)
    }

    /**
     * Set when the activity is constructed, before onCreate, so it is ready when
     * registerBroadcastReceiver runs even though it is declared later.
     */
    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            NLog.d("yhx", "action=$action")
            if (Intent.ACTION_LOCALE_CHANGED == action) {
                // The process ends here, so a later launch starts in a new process.
                finish()
                System.exit(0)
                android.os.Process.killProcess(android.os.Process.myPid())
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(mReceiver)
    }

}
