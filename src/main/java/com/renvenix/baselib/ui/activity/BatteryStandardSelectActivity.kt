/*
 * Lets the user pick a battery capacity standard value within a min–max range passed in as a
 * BatteryStandBean, keeping a text field and a 0–100 seek bar in step, then runs a two-step device
 * command sequence. Two flags, isSetProgress and isInputEditValue, stop the seek bar listener from
 * writing back into the field when the bar change came from code or from typing. The next button
 * validates the value and sends the capacity command. onBatteryResult answers a good
 * BATTERY_CAPACITY reply by starting the battery test, and answers a good BATTERY_TEST reply by
 * storing the result and opening TestResultsActivity.
 */
package com.renvenix.baselib.ui.activity

import android.content.Intent
import android.content.res.Configuration
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.SeekBar
import com.renvenix.baselib.R
import com.renvenix.baselib.base.BaseApplication
import com.renvenix.baselib.base.BaseTestActivity
import com.renvenix.baselib.battery.cmd.BaseCmd
import com.renvenix.baselib.bean.BatteryResult
import com.renvenix.baselib.bean.BatteryStandBean
import com.renvenix.baselib.bean.DaoManager
import com.renvenix.baselib.utils.Constant
import com.renvenix.baselib.utils.NLog
import com.renvenix.baselib.utils.NToast
import com.renvenix.baselib.utils.SimpleSeekBarChangeListener
import com.renvenix.baselib.utils.SimpleTextWatch
import kotlinx.android.synthetic.main.activity_battery_standard_select.*

class BatteryStandardSelectActivity : BaseTestActivity() {
    // Index of the chosen standard, taken from the bean's position and passed to both the capacity
    // command and the result parsing.
    var mBatteryStandard: Int = 0
    // Set when the user types; the next onProgressChanged call sees it, clears it and skips
    // writing back into the text field.
    var isInputEditValue = false
    private var mBatteryStandInfo: BatteryStandBean? = null
    // Defaults used when no bean arrives; otherwise replaced by the bean's max and min, and every
    // conversion maps this range onto progress 0–100.
    var maxBattery: Int = 2000
    var minBattery: Int = 100
    // Set by setProgress so the progress change it causes is ignored once by onProgressChanged.
    var isSetProgress = false

    override fun layoutId(): Int {
        return R.layout.activity_battery_standard_select
    }

    override fun setLeftTitle(): String {
        return getString(R.string.standard_select)
    }

    override fun initView() {
        super.initView()
        mBatteryStandInfo = intent.getParcelableExtra("battery_standard")
        if (mBatteryStandInfo != null) {
            mBatteryStandard = mBatteryStandInfo!!.position
            tv_content_title.text = mBatteryStandInfo!!.standard
            // Integer midpoint of the range, e.g. min 100 and max 1000 give 900 / 2 + 100 = 550.
            val value = (mBatteryStandInfo!!.max - mBatteryStandInfo!!.min) / 2 + mBatteryStandInfo!!.min
            et_value.setText("" + value)
            et_value.setSelection(("" + value).length)
            NLog.d("jdoe", "value=$value,min=${mBatteryStandInfo!!.min},max=${mBatteryStandInfo!!.max}")
            tv_unit.text = mBatteryStandInfo!!.unit
            tv_min.text = mBatteryStandInfo!!.min.toString() + mBatteryStandInfo!!.unit
            tv_max.text = mBatteryStandInfo!!.max.toString() + mBatteryStandInfo!!.unit
            maxBattery = mBatteryStandInfo!!.max
            minBattery = mBatteryStandInfo!!.min
            // Runs after maxBattery and minBattery hold the bean's range, so the bar position is
            // computed from that range rather than the defaults.
            setProgress(value.toString())
        }

        et_value.addTextChangedListener(object:SimpleTextWatch() {
            override fun afterTextChanged(s: Editable?) {
                // Text written by code while the field has no focus is ignored here, so it does
                // not move the bar a second time.
                if (!et_value.hasFocus()) return
                isInputEditValue = true
                if (TextUtils.isEmpty(s)) {
                    sb.progress = 0
                } else {
                    val value = s.toString().trim().toInt()
                    // Values outside the range pin the bar to an end; inside it, e.g. 325 with
                    // range 100–1000 gives 225 × (100 / 900) = 25.
                    if (value > maxBattery) {
                        sb.progress = 100
                    } else if (value < minBattery) {
                        sb.progress = 0
                    } else {
                        val result = ((value - minBattery) * (100.0f / (maxBattery - minBattery))).toInt()
                        sb.progress = result
                    }
                }
            }
        })
        sb.setOnSeekBarChangeListener(object : SimpleSeekBarChangeListener() {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                NLog.d("jdoe", "onProgressChanged enter.progress=$progress,sb.progress=${sb.progress},isSetProgress=$isSetProgress")
                // Skips one callback caused by setProgress or by typing, so the field keeps the
                // exact value instead of one rounded through the bar.
                if (isSetProgress || isInputEditValue) {
                    isSetProgress = false
                    isInputEditValue = false
                    return
                }
                // Inverse of the text-to-bar mapping: with range 100–1000 each step is 9, so
                // progress 50 gives 9 × 50 + 100 = 550.
                val fl = (maxBattery - minBattery) / 100.0f
                val input = (fl * sb.progress + minBattery).toInt()
                et_value.setText("" + input)
                et_value.clearFocus()
            }

            // Writes the final position into the field when a drag ends, whatever the flags hold.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                val fl = (maxBattery - minBattery) / 100.0f
                val input = (fl * sb.progress + minBattery).toInt()
                et_value.setText("" + input)
                et_value.clearFocus()
            }
        })
        btn_next.setOnClickListener {
            val value = et_value.text.toString().trim()
            if (TextUtils.isEmpty(value)) {
                NToast.shortToast(this, R.string.tip_enter_standard)
                return@setOnClickListener
            }
            // Checked again here because typed values beyond the range only pin the bar to an end
            // and stay unchanged in the field.
            if (value.toInt() < minBattery || value.toInt() > maxBattery) {
                NToast.shortToast(this, getString(R.string.tip_enter_suitable_value, minBattery, maxBattery))
                return@setOnClickListener
            }
            // The loading view stays up until onBatteryResult hides it, either after a failed
            // write or when the test reply arrives.
            showLoading()
            mBaseCmd.setBatteryCapacity(mBatteryStandard, value.toInt())
        }

        // The preset capacity buttons are shown only for a range of exactly 100–1000; each preset
        // goes through setProgress so bar and field match.
        rg.visibility = if (maxBattery == 1000 && minBattery == 100) View.VISIBLE else View.GONE
        rg.setOnCheckedChangeListener {_, checkedId ->
            if (checkedId == R.id.rb_battery_capacity_350) {
                setProgress("350")
            } else if (checkedId == R.id.rb_battery_capacity_550) {
                setProgress("550")
            } else if (checkedId == R.id.rb_battery_capacity_650) {
                setProgress("650")
            } else if (checkedId == R.id.rb_battery_capacity_750) {
                setProgress("750")
            }
        }
    }

    private fun setProgress(value: String) {
        // Must be set before sb.progress changes so the resulting onProgressChanged returns early.
        isSetProgress = true
        et_value.setText(value)
        et_value.setSelection(value.length)
        val values = ((value.toInt() - minBattery) * (100.0f / (maxBattery - minBattery)))
        NLog.d("jdoe", "values=$values,minBattery=$minBattery,maxBattery=$maxBattery")
        sb.progress = values.toInt()
    }

    override fun initData() {

    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        NLog.d("jdoe", "BatteryStandardSelectActivity.onConfigurationChanged enter.")
    }
    override fun onBatteryResult(state: Int, cmdData: String) {
        when (state) {
            BaseCmd.BATTERY_CAPACITY -> {
                // A valid capacity reply starts the test; the loading view remains until the
                // BATTERY_TEST reply arrives.
                if (mBaseCmd.checkCmdData(cmdData)) {
                    //发送电池测试指令
                    mBaseCmd.setBatteryTest()
                } else {
                    hideLoading()
                    NToast.shortToast(this, getString(R.string.write_data_error))
                }
            }

            BaseCmd.BATTERY_TEST -> {
                hideLoading()
                if (mBaseCmd.checkBatteryTestState(cmdData)){
                    // Parses the test reply using the field's current text and the standard index,
                    // then adds the type and the bean's standard name and unit before storing it
                    // and opening the results screen with to_main set.
                    val result: BatteryResult = mBaseCmd.getBatteryTestData(et_value.text.toString().trim(), cmdData, mBatteryStandard)
                    result.type = Constant.BATTERY_TYPE_HEALTH
                    result.standard = mBatteryStandInfo?.standard
                    result.unit = mBatteryStandInfo?.unit
                    NLog.d("rroe", "db:$result")
                    BaseApplication.getInstance().mIsStartHealth = true
                    DaoManager.insertBatteryResult(result)
                    startActivity(Intent(this@BatteryStandardSelectActivity, TestResultsActivity::class.java)
                        .putExtra("battery_result", result)
                        .putExtra("to_main", true))

                }else{
                    NToast.shortToast(this,R.string.tip_check_fail_retry)
                }
            }
        }
    }


}
