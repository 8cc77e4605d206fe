/*
 * Base screen for test results that asks FullReportManage for the next test and either launches it
 * or saves the full report. jumpNextTest moves on at once, while showFinishTip asks first through
 * a lazily built TipDialog; both save the report when there is no next intent. Back navigation
 * depends on the manager's mReportFinishState, and the dialog is resized after configuration
 * changes.
 */
package com.renvenix.baselib.base

import android.content.res.Configuration
import android.view.View

import com.renvenix.baselib.R
import com.renvenix.baselib.bean.BatteryResult
import com.renvenix.baselib.utils.FullReportManage
import com.renvenix.baselib.utils.NLog
import com.renvenix.baselib.view.TipDialog
import com.renvenix.batterytest.base.BaseActivity

abstract class BaseResultActivity: BaseActivity() {
    /**
     * Built on first access; onConfigurationChanged reads isShowing, which creates the dialog even
     * if it was never shown.
     */
    protected val mTipDialog: TipDialog by lazy {
        TipDialog(this)
    }

    override fun initView() {
        setStatusBar(R.color.main_bg)
    }

    override fun start() {

    }

    /**
     * 获取下一步的标题
     */
    protected fun getNextStepString(batteryTestData: BatteryResult): String? {
        // Returns null when the manager gives no next-step resource, so no label is built.
        val nextStepResId = FullReportManage.getInstance().getNextStepResId(batteryTestData) ?: return null
        // Labels "Next" and "Temp" would give "Next(Temp)".
        return resources.getString(R.string.next) + "(" + resources.getString(nextStepResId) + ")"
    }

    fun jumpNextTest(batteryTestData: BatteryResult) {
        val nextIntent = FullReportManage.getInstance().getNextIntent(this, batteryTestData)
        // With no next intent the report is saved, and this activity is not finished.
        if (nextIntent == null) {
            FullReportManage.getInstance().saveToReport(this)
            return;
        }
        startActivity(nextIntent)
        // Finishing after the launch keeps this result screen off the back stack.
        finish()
    }

    protected fun finishTest() {
        FullReportManage.getInstance().saveToReport(this)
    }

    /**
     * 显示测试完成提示
     */
    protected fun showFinishTip(batteryTestData: BatteryResult) {
        // Same decision as jumpNextTest, but the user must confirm before moving on.
        val nextIntent = FullReportManage.getInstance().getNextIntent(this, batteryTestData)
        if (nextIntent == null) {
            FullReportManage.getInstance().saveToReport(this)
            return;
        }
        mTipDialog.setMessage(getString(R.string.tips_next_test))
        mTipDialog.setCancelable(true)
        mTipDialog.setTitle(getString(R.string.tips))
        mTipDialog.showConfirmOnly(false);
        mTipDialog.setOnConfirmClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mTipDialog.dismiss()
                startActivity(nextIntent)
                finish()
            }
        })
        mTipDialog.setOnCancelClickListener(object :View.OnClickListener {
            override fun onClick(v: View?) {
                mTipDialog.dismiss()
                // Cancel saves the report instead of launching the next test.
                FullReportManage.getInstance().saveToReport(this@BaseResultActivity)
            }
        })
        mTipDialog.show()
    }

    override fun showToolbar(): Boolean {
        return true
    }

    override fun setLeftClick() {
        onBackPressed()
    }

    /**
     * super is skipped unless the state matches, so otherwise back only saves and does not close
     * the screen here.
     */
    override fun onBackPressed() {
        // 报告完成状态为"000"时正常返回，否则直接保存数据
        if (FullReportManage.getInstance().mReportFinishState == "000") {
            super.onBackPressed()
        } else {
            FullReportManage.getInstance().saveToReport(this)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        NLog.d("BatteryLog", "BaseResultActivity.onConfigurationChanged enter.")
        NLog.d("BatteryLog", "orientation=${resources.configuration.orientation}")
        if (mTipDialog.isShowing) {
            mTipDialog.setSize()
        }
    }
}
