/*
 * Runs an engine-start test from Bluetooth voltage readings, or only displays a result passed in
 * the intent. Confirming the prompt from showTip requests one reading, and onBatteryResult handles
 * each reply. The first reply becomes the resting baseline and the user is asked to start the
 * engine; after that, each reply requests the next one. A dip of more than 0.5 V below the
 * baseline marks cranking, and a later rise of 0.1 V or more ends the test. The fields count,
 * defaultVoltage, startCount and sTime carry this state from one reply to the next.
 */
package com.renvenix.baselib.ui.activity

import android.view.View

import androidx.core.content.ContextCompat

import com.renvenix.baselib.R
import com.renvenix.baselib.base.BaseTestActivity
import com.renvenix.baselib.battery.cmd.BaseCmd
import com.renvenix.baselib.bean.BatteryResult
import com.renvenix.baselib.bean.DaoManager
import com.renvenix.baselib.utils.Constant
import com.renvenix.baselib.utils.NLog
import com.renvenix.baselib.utils.UIUtils

import kotlinx.android.synthetic.main.activity_system_test.*

/*
* 启动系统测试
* */
class SystemTestActivity : BaseTestActivity() {
    // Resting voltage from the baseline reply. It stays 0.0 until then, and the confirm handler
    // checks its sign to decide whether the next reply is the baseline.
    var defaultVoltage: Double = 0.0
    // Index of the current voltage reply: -1 before any reply, and raised on each GET_VOLTAGE, so
    // 0 is the baseline and 1 is the first monitored sample.
    var count = -1
    private var minVoltage: Double = 0.0
    private var maxVoltage: Double = 0.0
    // Time of the first sample that dipped more than 0.5 V; the reported start time is measured
    // from here.
    private var sTime: Long = 0
    // Number of dipping samples seen. A nonzero value means cranking has begun, which the end
    // check requires.
    private var startCount = 0
    // Record that is filled in and saved when the test ends; it is created here only when no
    // result arrived in the intent.
    private var mBean: BatteryResult? = null

    override fun layoutId(): Int {
        return R.layout.activity_system_test
    }

    override fun initView() {
        super.initView()

        // With a result in the intent, the screen only shows its stored time and voltage and opens
        // no test prompt.
        val bean = intent.getSerializableExtra("battery_result") as? BatteryResult

        if (bean == null) {
            showTip(STAGE_CLOSE)
            mBean = BatteryResult()
        } else {
            tv_start_time.text = "${bean.getStartTime()} ms"
            tv_tip_start.visibility = View.GONE
            val d = bean.getStartVoltage().toDouble()
            // Below 9.6 V the start voltage is shown in red as low, so 9.55 is low and 9.6 is
            // normal; the same threshold is applied when a live test ends.
            if (d < 9.6) {
                tv_start_voltage.text = d.toString() + getString(R.string.start_v_low)
                tv_start_voltage.setTextColor(ContextCompat.getColor(this, R.color.red))
                tv_start_state.text = getString(R.string.start_voltage_low)
                tv_start_state.setTextColor(ContextCompat.getColor(this, R.color.red))
            } else {
                tv_start_voltage.text = d.toString() + getString(R.string.start_v_normal)
                tv_start_state.text = getString(R.string.start_voltage_normal)
            }
        }

    }


    override fun initData() {

    }

    override fun setLeftTitle(): String {
        return getString(R.string.title_open_systemtest)
    }

    companion object {
        const val STAGE_CLOSE: Int = 0
        const val STAGE_START_ENGINE: Int = 1
        const val STAGE_TIMEOUT: Int = 2
    }

    // Confirming dismisses the dialog, shows loading and requests one reading. If a baseline
    // already exists, count is set to 0, so the next reply is sample 1 rather than a new baseline,
    // as after a timeout retry. Cancelling leaves the screen. Stage 2 and any unknown stage use
    // the else text.
    private fun showTip(stage: Int) {
        val tip: String = when (stage) {
            STAGE_CLOSE -> getString(R.string.please_close_all_parts)
            STAGE_START_ENGINE -> getString(R.string.click_sure_start_engine_test)
            else -> getString(R.string.start_system_time_try_begin)
        }
        mTipDialog.let { tipDialog ->
            tipDialog.setMessage(tip)
            tipDialog.showConfirmOnly(false)
            tipDialog.setMessageLeft(stage == STAGE_CLOSE)
            tipDialog.setOnConfirmClickListener {
                tipDialog.dismiss()
                showLoading()
                count = if (defaultVoltage > 0) 0 else -1
                // 蓝牙指令
                mBaseCmd.getVoltage()
            }
            tipDialog.setOnCancelClickListener {
                tipDialog.dismiss()
                hideLoading()
                super.onBackPressed()
            }
            tipDialog.show()
        }
    }

    override fun onBatteryResult(state: Int, cmdData: String) {
        when (state) {
            BaseCmd.GET_VOLTAGE -> {//电压表返回接收指(定版本用车)
                count += 1
                // Four two-character fields at offsets 14 to 21 of the reply are converted to
                // volts by the base command, so cmdData must be at least 22 characters long or
                // substring throws.
                val voltage = mBaseCmd.getVoltage(
                    cmdData.substring(14, 16),
                    cmdData.substring(16, 18),
                    cmdData.substring(18, 20),
                    cmdData.substring(20, 22)
                )
                // The baseline reply sends no new request; the next reading starts only when the
                // start-engine dialog is confirmed.
                if (count == 0) {
                    defaultVoltage = voltage
                    showTip(STAGE_START_ENGINE)
                    hideLoading()
                } else {
                    //定板用车测试时，记录工位装一进来的最小电压
                    if (count == 1)
                        // minVoltage starts at 0.0, so the first sample seeds it; otherwise the
                        // lower-than check could never replace the zero.
                        minVoltage = voltage
                    if (voltage < minVoltage) {
                        minVoltage = voltage
                    }
                    if (voltage > maxVoltage) {
                        maxVoltage = voltage
                    }
                    // Example: with a 12.6 V baseline, 11.9 V is 0.7 V below and counts as
                    // cranking, while 12.2 V (0.4 V below) does not.
                    if (defaultVoltage - voltage > 0.5) {
                        //开始启动
                        if (startCount == 0) {
                            //记录下当前时间戳
                            sTime = System.currentTimeMillis()
                        }
                        startCount++
                    } else if (voltage - defaultVoltage >= 0.1 && startCount != 0) {
                        //测试结束
                        // Reached once the voltage rises at least 0.1 V above the baseline after a
                        // dip, for example from 12.6 V to 12.7 V.
                        hideLoading()
                        tv_tip_start.text = getString(R.string.start_finish)
                        tv_start_time.text = "${System.currentTimeMillis() - sTime} ms"
                        // The minimum is rounded to two decimals and parsed back; this value, not
                        // the final reading, is stored and compared with 9.6 V.
                        val keepTwoDecimal = UIUtils.keepTwoDecimal(minVoltage)!!.toDouble()

                        mBean!!.setStartTime("" + (System.currentTimeMillis() - sTime))
                        mBean!!.setStartVoltage("" + keepTwoDecimal)
                        if (keepTwoDecimal < 9.6) {
                            tv_start_voltage.text = keepTwoDecimal.toString() +
                                    getString(R.string.start_v_low)
                            tv_start_voltage.setTextColor(ContextCompat.getColor(this, R.color.red))
                            tv_start_state.text = getString(R.string.start_voltage_low)
                            tv_start_state.setTextColor(ContextCompat.getColor(this, R.color.red))
                            mBean!!.setIsStartVoltageLow(true)
                        } else {
                            tv_start_voltage.text = keepTwoDecimal.toString() +
                                    getString(R.string.start_v_normal)
                            tv_start_state.text = getString(R.string.start_voltage_normal)
                            mBean!!.setIsStartVoltageLow(false)
                        }

                        // The record is tagged as a system test before insertion; the test-state
                        // view then offers finishing, or the next test with the same record.
                        mBean!!.setType(Constant.BATTERY_TYPE_SYSTEM)
                        DaoManager.insertBatteryResult(mBean!!)
                        mBean?.let { battery ->
                            tsv.visibility = View.VISIBLE
                            tsv.initTestState(getNextStepString(battery))
                            tsv.setOnTestClickedListener({
                                finishTest()
                            }, {
                                jumpNextTest(battery)
                            })
                        }
                        // Returning here skips the request below, so polling stops once the test
                        // ends.
                        return
                    }
                    // 日志
                    NLog.d(
                        "kevin:",
                        "初始电压:" + defaultVoltage + " <=当前电压=>" + voltage
                    )
                    // After more than 300 samples with no end, a reading under 13 V stops polling
                    // and shows the timeout prompt. startCount is reset so a retry must see a
                    // fresh dip. At 13 V or above, polling continues.
                    if (count > 300) {//长时间未检测到启动，显示超时提示
                        if (voltage < 13) {
                            hideLoading()
                            tv_tip_start.text = getString(R.string.start_time_out)
                            startCount = 0
                            showTip(STAGE_TIMEOUT)
                            return
                        }
                    }
                    // 蓝牙指令
                    mBaseCmd.getVoltage()

                }
            }
        }
    }

}
