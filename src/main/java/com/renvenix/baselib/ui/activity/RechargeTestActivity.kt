/*
 * Runs a two-pass charging-system test from voltage readings, or shows a saved result when one is
 * passed in the intent. In test mode a tip dialog starts each pass. Confirming it resets the
 * sample counter and running total and sends a voltage request, and each reply to onBatteryResult
 * requests the next sample until the pass ends. The first pass gathers 200 samples for the on-load
 * average and ripple, then shows the next tip. The second pass stops at 10 samples, sets the
 * no-load verdict, stores mBean and shows the next-step controls.
 */
package com.renvenix.baselib.ui.activity

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.renvenix.baselib.R
import com.renvenix.baselib.base.BaseTestActivity
import com.renvenix.baselib.battery.cmd.BaseCmd
import com.renvenix.baselib.bean.BatteryResult
import com.renvenix.baselib.bean.DaoManager
import com.renvenix.baselib.utils.Constant
import com.renvenix.baselib.utils.NLog
import com.renvenix.baselib.utils.UIUtils
import com.renvenix.baselib.view.TestStateView

class RechargeTestActivity : BaseTestActivity() {

    /**
     * Record built during a live test; it is created only in initTest, so the !! uses in
     * onBatteryResult assume test mode.
     */
    private var mBean: BatteryResult? = null
    /**
     * True during the first pass; it keeps the 10-sample branch from firing until the 200-sample
     * pass has finished and set onLoadVoltage.
     */
    private var mIsFirst = true
    /**
     * Samples received in the current pass; the dialog's confirm button resets it to 0.
     */
    private var count = 0
    private var totalVoltage = 0.0
    /**
     * Extremes across the samples; their difference becomes the ripple. minVoltage is seeded from
     * the first sample of each pass.
     */
    private var maxVoltage = 0.0
    private var minVoltage = 0.0

    override fun initData() {

    }

    override fun initView() {
        super.initView()
        // A BatteryResult extra means report mode, where fields are filled from the saved record
        // and no readings are requested.
        val report = intent.getSerializableExtra("battery_result") as? BatteryResult
        if (report == null) {
            initTest()
        } else {
            initReport(report)
        }
    }

    /**
     * Picks the title from the same extra that initView reads, but here only its presence is
     * checked, not its type.
     */
    override fun setLeftTitle(): String {
        val report = intent.getSerializableExtra("battery_result")
        return if (report == null) {
            getString(R.string.charging_test)
        } else {
            getString(R.string.charging_test_report)
        }
    }

    /**
     * Shows the first tip, whose confirm button starts the 200-sample pass, and creates the record
     * tagged as a recharge test.
     */
    private fun initTest() {
        showTip(STAGE_START_ENGINE)
        mBean = BatteryResult()
        mBean!!.type = Constant.BATTERY_TYPE_RECHARGE
    }

    /**
     * Fills the same views the live test uses, taking the values and pass/fail states stored in
     * the record.
     */
    private fun initReport(batteryResult: BatteryResult) {
        findViewById<TextView>(R.id.tv_on_load_voltage).text =
            batteryResult.getOnLoadVoltage() + "V"
        // Any state other than low or high reads as normal.
        var noLoadStr = when (batteryResult.getNoLoadVoltageState()) {
            Constant.BATTERY_VOLTAGE_LOW -> {
                getString(R.string.v_low_voltage)
            }
            Constant.BATTERY_VOLTAGE_HIGH -> {
                getString(R.string.v_high_voltage)
            }
            else -> {
                getString(R.string.v_normal)
            }
        }
        findViewById<TextView>(R.id.tv_no_load_voltage).text =
            batteryResult.getNoLoadVoltage() + noLoadStr
        findViewById<TextView>(R.id.tv_diode_ripple).visibility = View.VISIBLE
        // rippleState was set during the test by the under-200 ripple check.
        if (batteryResult.getRippleState()) {
            findViewById<TextView>(R.id.tv_diode_ripple).text =
                String.format(getString(R.string.ripple_voltage), batteryResult.getRipple())
        } else {
            findViewById<TextView>(R.id.tv_diode_ripple).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.red
                )
            )
            findViewById<TextView>(R.id.tv_diode_ripple).text =
                String.format(getString(R.string.ripple_voltage_error), batteryResult.getRipple())
        }

    }

    private fun showTip(stage: Int) {
        // STAGE_TIMEOUT and unknown stages share the error text.
        val message = when (stage) {
            STAGE_START_ENGINE -> {
                getString(R.string.stage_start_engine_tips)
            }
            STAGE_INCREASE_SPEED -> {
                getString(R.string.stage_increase_speed_tips)
            }
            STAGE_TIMEOUT -> {
                getString(R.string.stage_start_engine_error_tips)
            }
            else -> {
                getString(R.string.stage_start_engine_error_tips)
            }
        }
        mTipDialog.apply {
            setMessage(message)
            // Confirm-only mode is requested just for the increase-speed stage.
            showConfirmOnly(stage == STAGE_INCREASE_SPEED)
            setCancelable(false)
            setOnConfirmClickListener {
                dismiss()
                showLoading()
                // Clearing count and totalVoltage lets the same fields serve both passes; the
                // reply to the request arrives in onBatteryResult.
                count = 0
                totalVoltage = 0.0
                mBaseCmd.getVoltage()
            }
            setOnCancelClickListener {
                dismiss()
                // Cancel leaves the screen through the superclass back handling.
                super.onBackPressed()
            }
            show()
        }
    }

    override fun onBatteryResult(state: Int, cmdData: String) {
        when (state) {
            BaseCmd.GET_VOLTAGE -> {
                count++
                val voltage =
                    mBaseCmd.getVoltage(
                        cmdData.substring(14, 16),
                        cmdData.substring(16, 18),
                        cmdData.substring(18, 20),
                        cmdData
                            .substring(20, 22)
                    )
                NLog.d("tester:", "当前电压:$voltage")
                // Seeding minVoltage from the first sample keeps a value from an earlier pass from
                // staying the minimum.
                if (count == 1) {
                    minVoltage = voltage
                }
                totalVoltage += voltage
                if (voltage < minVoltage) {
                    minVoltage = voltage
                }
                if (voltage > maxVoltage) {
                    maxVoltage = voltage
                }
                // Below 200 samples another reading is requested, except when the second pass
                // reaches its tenth sample.
                if (count < 200) {
                    if (!mIsFirst && count == 10) {
                        findViewById<TextView>(R.id.tv_no_load_voltage).visibility = View.VISIBLE
                        // Average of the ten second-pass samples; for example, a total of 141.3
                        // gives 14.13.
                        var noLoadVolt = UIUtils.keepTwoDecimal(totalVoltage / 10.0).toDouble()
                        mBean!!.noLoadVoltage = noLoadVolt.toString()
                        // After the swap noLoadVoltage holds the higher of the two values, and the
                        // verdict below is made on it.
                        if (mBean!!.onLoadVoltage.toDouble() > mBean!!.noLoadVoltage.toDouble()) {
                            val noLoadVoltage = mBean!!.noLoadVoltage
                            mBean!!.noLoadVoltage = mBean!!.onLoadVoltage
                            mBean!!.onLoadVoltage = noLoadVoltage
                            noLoadVolt = mBean!!.noLoadVoltage.toDouble()
                        }
                        findViewById<TextView>(R.id.tv_on_load_voltage).text =
                            "${mBean!!.onLoadVoltage}V"
                        // Above 14.7 is high, below 13.5 is low, and 13.5 through 14.7 is normal,
                        // so 14.13 reads as normal.
                        if (noLoadVolt > 14.7) {
                            findViewById<TextView>(R.id.tv_no_load_voltage).text =
                                noLoadVolt.toString() + getString(R.string.v_high_voltage)
                            findViewById<TextView>(R.id.tv_no_load_voltage).setTextColor(
                                ContextCompat.getColor(
                                    this,
                                    R.color.red
                                )
                            )
                            mBean!!.noLoadVoltageState = Constant.BATTERY_VOLTAGE_HIGH
                        } else if (noLoadVolt < 13.5) {
                            findViewById<TextView>(R.id.tv_no_load_voltage).text =
                                noLoadVolt.toString() + getString(R.string.v_low_voltage)
                            findViewById<TextView>(R.id.tv_no_load_voltage).setTextColor(
                                ContextCompat.getColor(
                                    this,
                                    R.color.red
                                )
                            )
                            mBean!!.noLoadVoltageState = Constant.BATTERY_VOLTAGE_LOW
                        } else {
                            findViewById<TextView>(R.id.tv_no_load_voltage).text =
                                noLoadVolt.toString() + getString(R.string.v_normal)
                            mBean!!.noLoadVoltageState = Constant.BATTERY_VOLTAGE_NORMAL
                        }
                        hideLoading()

                        // The record is saved before the next-step view is shown; the finish and
                        // next actions go to base class handlers, and next receives the saved
                        // record.
                        mBean?.let {
                            DaoManager.insertBatteryResult(it)
                            NLog.d("dev", "before:$mBean")
                            findViewById<TestStateView>(R.id.tsv).visibility = View.VISIBLE
                            findViewById<TestStateView>(R.id.tsv).initTestState(getNextStepString(it))
                            findViewById<TestStateView>(R.id.tsv).setOnTestClickedListener(finish = {
                                finishTest()
                            }, next = {
                                jumpNextTest(it)
                            })
                        }

                        // Returning here skips the request below, so polling ends after the tenth
                        // sample.
                        return
                    }
                    mBaseCmd.getVoltage()
                } else {
                    // Reached at the 200th sample. No further request is sent, so count does not
                    // pass 200 in this pass.
                    mIsFirst = false
                    NLog.d("tester:", "最小电压:$minVoltage 最大电压：$maxVoltage")
                    // Average of the 200 samples rounded to two decimals, kept as text in
                    // onLoadVoltage.
                    val volt = UIUtils.keepTwoDecimal(totalVoltage / 200.0)
                    mBean!!.onLoadVoltage = volt
                    findViewById<TextView>(R.id.tv_diode_ripple).visibility = View.VISIBLE
                    // Ripple comes from the max-minus-min spread across the pass; a value under
                    // 200 passes.
                    val ripple = mBaseCmd.getRipple(maxVoltage - minVoltage)
                    mBean!!.ripple = ripple
                    if (ripple.toDouble() < 200) {
                        mBean!!.rippleState = true
                        findViewById<TextView>(R.id.tv_diode_ripple).text =
                            String.format(getString(R.string.ripple_voltage), ripple)
                    } else {
                        mBean!!.rippleState = false
                        findViewById<TextView>(R.id.tv_diode_ripple).setTextColor(
                            ContextCompat.getColor(
                                this,
                                R.color.red
                            )
                        )
                        findViewById<TextView>(R.id.tv_diode_ripple).text =
                            String.format(getString(R.string.ripple_voltage_error), ripple)
                    }

                    hideLoading()
                    // No request is sent here; the second pass starts only when the user confirms
                    // this tip.
                    showTip(STAGE_INCREASE_SPEED)
                }
            }

        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_recharge_test
    }

    /**
     * Stage codes that showTip maps to messages and dialog modes.
     */
    companion object {
        const val STAGE_START_ENGINE = 0
        const val STAGE_INCREASE_SPEED = 1
        const val STAGE_TIMEOUT = 2
    }
}
