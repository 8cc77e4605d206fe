/*
 * Shows a saved battery test result passed in the intent, adding each value's unit and mapping the
 * state constant to a message. It then offers finishing, or moving to the next test through the
 * base class's step handling.
 */
package com.renvenix.baselib.ui.activity

import com.renvenix.baselib.R
import com.renvenix.baselib.base.BaseResultActivity
import com.renvenix.baselib.bean.BatteryResult
import com.renvenix.baselib.utils.Constant
import com.renvenix.baselib.utils.NLog

import kotlinx.android.synthetic.main.activity_test_result.*

class TestResultsActivity : BaseResultActivity() {
    private var mNeedBackToMain = false

    override fun layoutId(): Int {
        return R.layout.activity_test_result
    }

    override fun initData() {
        // Defaults to false when the extra is absent.
        mNeedBackToMain = intent.getBooleanExtra("to_main", false)
    }

    override fun initView() {
        setStatusBar(R.color.main_bg)
        // If the extra is missing or is not a BatteryResult, the views stay unfilled and no
        // next-step buttons are wired.
        val bean = intent.getSerializableExtra("battery_result") as? BatteryResult
        NLog.d("yf", "Test:$bean")
        if (bean != null) {
            riv_soc.setContentValue("${bean.getSoc()}%")
            riv_voltage.setContentValue("${bean.getVoltage()}V")
            riv_soh.setContentValue("${bean.getSoh()}%")
            // When the unit is "Ah" the cranking figure is labelled CCA; any other unit is
            // appended as stored.
            if (bean.getUnit().equals("Ah")) {
                riv_cca.setContentValue("${bean.getCca()}CCA")
            } else {
                riv_cca.setContentValue("${bean.getCca()}${bean.getUnit()}")
            }
            riv_input_standard.setContentValue("${bean.getStandard()!!}")//标准
            tv_inputCCA.setContentValue("${bean.getInputCCA()}${bean.getUnit()}")
            riv_resistance.setContentValue("${bean.getResistance()}mΩ")

            // Any state other than the five listed constants falls back to the sixth message.
            tv_battery_state.setText(when (bean.getState()) {
                Constant.BATTERY_STATE_GOOD -> R.string.tip_battery_state1
                Constant.BATTERY_STATE_REPLACE -> R.string.tip_battery_state2
                Constant.BATTERY_STATE_GOOD_RECHARGE -> R.string.tip_battery_state3
                Constant.BATTERY_STATE_CHARGE_RETEST -> R.string.tip_battery_state4
                Constant.BATTERY_STATE_BAD -> R.string.tip_battery_state5
                else ->
                    R.string.tip_battery_state6

            })

            tsv.initTestState(getNextStepString(bean))
            tsv.setOnTestClickedListener({
                finishTest()
            }, {
                jumpNextTest(bean)
            })
        }
    }

    override fun setLeftTitle(): String {
        return getString(R.string.test_result)
    }
}
