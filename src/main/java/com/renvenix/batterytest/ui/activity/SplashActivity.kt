/*
 * Shows the launch screen and sends the user on to MainForPadActivity once the required runtime
 * permissions are granted. initView fills in the app name, description and version text, and
 * builds a fade-in animation. The animation's end listener calls redirectTo. initView then asks
 * for permissions through EasyPermissions with request code 0. The grant callback starts the fade
 * only when the full permission set for the running SDK level was granted. Otherwise it shows a
 * PermissionRequestDialog, where the user can either close the app or open system settings.
 */
package com.renvenix.batterytest.ui.activity

import android.Manifest
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView

import com.renvenix.baselib.utils.NLog
import com.renvenix.batterytest.MyApplication
import com.renvenix.batterytest.BuildConfig
import com.renvenix.batterytest.R
import com.renvenix.batterytest.base.BaseActivity
import com.renvenix.batterytest.utils.AppUtils
import com.renvenix.batterytest.view.PermissionRequestDialog

import pub.devrel.easypermissions.EasyPermissions

/**
 * 欢迎页
 */
class SplashActivity : BaseActivity()  {

   /**
    * Built in initView and only started from onPermissionsGranted; the null-safe calls skip the
    * fade if initView has not run.
    */
   private var alphaAnimation: AlphaAnimation? = null

   /**
    * Replaced with a new dialog each time a grant result is incomplete.
    */
   private var permissionDialog: PermissionRequestDialog? = null

   private var textTypeface: Typeface? = null

   private var descTypeFace: Typeface? = null

    override fun layoutId(): Int = R.layout.activity_splash

    override fun initView() {

        // The logo is only shown for the "xk" flavor
        val logoView = findViewById<ImageView>(R.id.iv_web_icon)
        // The visibility set here later decides the fade target: when GONE, the description text
        // fades in instead of the logo.
        logoView.visibility = if (BuildConfig.FLAVOR == "xk") View.VISIBLE else View.GONE

        findViewById<TextView>(R.id.tv_app_name).typeface = textTypeface

        findViewById<TextView>(R.id.tv_splash_desc).typeface = descTypeFace

        // Shows "v" followed by whatever getVerName returns, so "1.2.0" becomes "v1.2.0".
        findViewById<TextView>(R.id.tv_version_name).text =
                "v${AppUtils.getVerName(MyApplication.instance)}"

        // Fades from 30% to full opacity over 1500 ms; it is not started here but waits for the
        // permission result.
        alphaAnimation = AlphaAnimation(0.3f, 1.0f)
        alphaAnimation?.apply {
            duration = 1500
        }
        alphaAnimation?.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                // The end of the fade is the only route to the main screen in this class.
                redirectTo()
            }

            override fun onAnimationRepeat(animation: Animation) {

            }

        })
        // Runs last so the animation and its listener already exist when the grant callback tries
        // to start them.
        checkPermission()

    }

    override fun initData() {
    }

    override fun start() {
    }


    fun redirectTo() {
        startActivity(Intent(this, MainForPadActivity::class.java))
        // Finishing removes the splash from the back stack, so Back on the main screen does not
        // return here.
        finish()
    }

    private fun checkPermission(){
        // 确定所需的权限
        val perms: Array<String>
        // Below Android 12 the set is both location permissions plus storage; from Android 12 on,
        // Bluetooth scan and connect replace the storage permissions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            perms = arrayOf<String>(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        } else {
            perms = arrayOf<String>(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT
            )
        }
        NLog.d("yhx", "sdkversion=" + Build.VERSION.SDK_INT)
        // Request code 0 is the value onPermissionsGranted matches; the string resource is the
        // rationale EasyPermissions shows when one is needed.
        EasyPermissions.requestPermissions(
            this,
            resources.getString(R.string.app_permission),
            0,
            *perms
        )
    }


    /**
     * perms holds the permissions granted for the request, and it is checked against the same SDK
     * split as checkPermission. For example, on API 31, granting only the two location permissions
     * leaves out BLUETOOTH_SCAN, so the dialog appears instead of the fade.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        NLog.d("yhx", "onPermissionsGranted enter.requestCode=" + requestCode + ",perms=" + perms)
        // Results for any other request code are ignored.
        if (requestCode == 0 ) {
            if(perms.isNotEmpty()){
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S){
                    if (perms.contains(Manifest.permission.ACCESS_FINE_LOCATION) && perms.contains(Manifest.permission.ACCESS_COARSE_LOCATION)
                        && perms.contains(Manifest.permission.BLUETOOTH_SCAN) && perms.contains(Manifest.permission.BLUETOOTH_CONNECT)){
                        alphaAnimation?.let {
                            // Fades whichever of logo or description is visible; when the fade
                            // ends, redirectTo runs.
                            if (findViewById<ImageView>(R.id.iv_web_icon).visibility == View.GONE) {
                                findViewById<TextView>(R.id.tv_splash_desc).startAnimation(it)
                            } else {
                                findViewById<ImageView>(R.id.iv_web_icon).startAnimation(it)
                            }
                        }
                    }else{
                        // Cancel closes the splash; confirm opens the system settings screen so
                        // permissions can be granted there, and the splash stays open.
                        permissionDialog =
                            PermissionRequestDialog(this)
                        permissionDialog?.setOnCancelClickListener {
                            finish()
                        }
                        permissionDialog?.setOnConfirmClickListener{
                            startActivity(Intent().apply {
                                action = "android.settings.SETTINGS"
                            })
                        }
                        permissionDialog?.show()
                    }
                }else{
                    // Pre-Android 12 check: all four permissions requested for that level must be
                    // in the granted list.
                    if (perms.contains(Manifest.permission.ACCESS_FINE_LOCATION) && perms.contains(Manifest.permission.ACCESS_COARSE_LOCATION)
                        && perms.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) && perms.contains(Manifest.permission.READ_EXTERNAL_STORAGE) ){
                        alphaAnimation?.let {
                            if (findViewById<ImageView>(R.id.iv_web_icon).visibility == View.GONE) {
                                findViewById<TextView>(R.id.tv_splash_desc).startAnimation(it)
                            } else {
                                findViewById<ImageView>(R.id.iv_web_icon).startAnimation(it)
                            }
                        }
                    }else{
                        permissionDialog =
                            PermissionRequestDialog(this)
                        permissionDialog?.setOnCancelClickListener{
                            finish()
                        }
                        permissionDialog?.setOnConfirmClickListener{
                            startActivity(Intent().apply {
                                action = "android.settings.SETTINGS"
                            })
                        }
                        permissionDialog?.show()
                    }
                }
            }else{
                // Nothing was granted, so the same leave-or-open-settings dialog is shown.
                permissionDialog =
                    PermissionRequestDialog(this)
                permissionDialog?.setOnCancelClickListener{
                    finish()
                }
                permissionDialog?.setOnConfirmClickListener{
                    startActivity(Intent().apply {
                        action = "android.settings.SETTINGS"
                    })
                }
                permissionDialog?.show()

            }

        }
    }


}
