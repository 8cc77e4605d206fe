/*
 * Adds a BLE connection to the result screen: initView builds the default TCBleAPI, wraps it in a
 * BaseCmd and registers this activity for command results and disconnects. Results go to the
 * subclass's onBatteryResult, and a disconnect shows a blocking dialog whose buttons both go back
 * through onBackPressed.
 */
package com.renvenix.baselib.base

import android.view.View

import com.renvenix.baselib.R
import com.renvenix.baselib.battery.api.TCBleAPI
import com.renvenix.baselib.battery.cmd.BaseCmd
import com.renvenix.baselib.utils.NLog

abstract class BaseTestActivity: BaseResultActivity(), BaseCmd.OnBleDataChangeListener {
    private lateinit var mTCBleAPI: TCBleAPI
    /**
     * Assigned only in initTests, so reading it before initView runs throws.
     */
    lateinit var mBaseCmd: BaseCmd
        protected set

    override fun initView() {
        super.initView()
        // Status bar setup from the parent runs before the BLE objects are created.
        initTests()
    }

    override fun start() {
    }

    private fun initTests() {
        NLog.d("BatteryLog", "BaseTestActivity initTest enter.")
        mTCBleAPI = TCBleAPI.getDefault(this)
        mBaseCmd = BaseCmd(mTCBleAPI)
        mBaseCmd.setOnBleDataChangeListener(this)
        mTCBleAPI.setDisConnectListener(object : TCBleAPI.OnDisConnectListener {
            override fun onDisConnect() {
                // Posts the work so the loading view and dialog are only touched on the UI thread,
                // whatever thread calls onDisConnect.
                runOnUiThread {
                    hideLoading()
                    mTipDialog.apply {
                        NLog.d("BatteryLog", "onDisconnect enter.")
                        setTitle(getString(R.string.tips))
                        setMessage(getString(R.string.tips_test_again))
                        setConfirmStr(getString(R.string.confirm))
                        showConfirmOnly(true)
                        // Not cancellable, so the user has to press a button, which leads to
                        // onBackPressed.
                        setCancelable(false)
                        setOnCancelClickListener(object : View.OnClickListener{
                            override fun onClick(v: View?) {
                                this@BaseTestActivity.onBackPressed()
                            }
                        })
                        setOnConfirmClickListener(object: View.OnClickListener{
                            override fun onClick(v: View?) {
                                this@BaseTestActivity.onBackPressed()
                            }
                        })
                        // Showing a dialog on a finishing or destroyed activity fails because its
                        // window is gone.
                        if (!this@BaseTestActivity.isFinishing && !this@BaseTestActivity.isDestroyed) {
                            show()
                        }

                    }
                }
            }
        })
    }

    /**
     * Every BaseCmd result is passed on unchanged to the subclass.
     */
    override fun onResult(state: Int, cmdData: String) {
        onBatteryResult(state, cmdData)
    }

    abstract fun onBatteryResult(state: Int, cmdData:String)
}
