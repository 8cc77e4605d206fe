/*
 * A process-wide singleton that tracks progress through three tests (battery, starting system,
 * charging system) and keeps the latest result of each. getNextStepResId and getNextIntent both
 * record the given result first, setting its slot in mReportFinishState to '1'. They then scan
 * left to right for the first '0' to choose the next title or screen, and return null once all
 * three are done. saveToReport builds one PDF from the stored results and links it to them, or
 * falls back to a result screen, and then calls reset. State lasts until reset, so it carries
 * across screens and calls.
 */
package com.renvenix.baselib.utils

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log

import com.renvenix.baselib.R
import com.renvenix.baselib.bean.BatteryResult
import com.renvenix.baselib.bean.DaoManager
import com.renvenix.baselib.ui.activity.BatterySelectActivity
import com.renvenix.baselib.ui.activity.PDFReportActivity
import com.renvenix.baselib.ui.activity.RechargeTestActivity
import com.renvenix.baselib.ui.activity.SystemTestActivity
import com.renvenix.baselib.ui.activity.TestResultsActivity
import com.renvenix.batterytest.base.BaseActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FullReportManage private constructor() {
    /**
     * 是否完成蓄电池检测
     * 0 表示未完测
     * 1 表示已完成
     *
     * index 0 表示蓄电池检测
     * index 1 表示启动系统检测
     * index 2 表示充电系统检测
     */
    var mReportFinishState = "000"
    /**
     * Latest result per test type: set only by processReportFinishState, cleared by reset, and
     * handed to the PDF in this health, system, recharge order.
     */
    private var mBatteryHealth: BatteryResult? = null
    private var mBatterySystem: BatteryResult? = null
    private var mBatteryRecharge: BatteryResult? = null

    companion object {
        @Volatile
        private var mInstance: FullReportManage? = null
        fun getInstance() =
            mInstance ?: synchronized(this) { mInstance ?: FullReportManage().also { mInstance = it } }
    }

    private fun processReportFinishState(batteryResult: BatteryResult) {
        val charArray = mReportFinishState.toCharArray()
        Log.e("yf", "origin reportFinishState:$mReportFinishState")
        // A type outside the three known codes leaves both the state string and the stored results
        // unchanged.
        when (batteryResult.type) {
            Constant.BATTERY_TYPE_HEALTH -> {
                charArray[0] = '1' // 当前蓄电池检测已完成
                mBatteryHealth = batteryResult
            }
            Constant.BATTERY_TYPE_SYSTEM -> {
                charArray[1] = '1' // 当前启动系统检测已完成
                mBatterySystem = batteryResult
            }
            Constant.BATTERY_TYPE_RECHARGE -> {
                charArray[2] = '1' // 当前充电系统检测已完成
                mBatteryRecharge = batteryResult
            }
        }
        // Example: state "010" with a HEALTH result becomes "110"; recording the same type again
        // changes nothing.
        mReportFinishState = String(charArray)
        Log.e("yf", "after reportFinishState:$mReportFinishState")
    }


    /**
     * Records the result, then returns the title of the first test still at '0'. From "100", a
     * SYSTEM result gives "110" and title_charge_health; at "111" it returns null.
     */
    fun getNextStepResId(batteryResult: BatteryResult) : Int? {
        processReportFinishState(batteryResult)
        val charArray = mReportFinishState.toCharArray()
        for (i in 0..2) {
            if (charArray[i] == '0') {
                return when (i) {
                    0 -> {
                        R.string.title_test_battery
                    }
                    1 -> {
                        R.string.title_open_systemtest
                    }
                    else -> {
                        R.string.title_charge_health
                    }
                }
            }
        }
        return null
    }

    /**
     * Uses the same recording and scan as getNextStepResId but returns the screen for the first
     * unfinished test; the battery test opens BatterySelectActivity in its battery mode.
     */
    fun getNextIntent(context: Context, batteryResult: BatteryResult) : Intent? {
        processReportFinishState(batteryResult)
        val charArray = mReportFinishState.toCharArray()
        var nextIntent: Intent? = null
        for (i in 0..2) {
            if (charArray[i] == '0') {
                when (i) {
                    0 -> {
                        nextIntent = Intent(context, BatterySelectActivity::class.java).putExtra("type", BatterySelectActivity.TYPE_BATTERY)
                    }
                    1 -> {
                        nextIntent = Intent(context, SystemTestActivity::class.java)
                    }
                    else -> {
                        nextIntent = Intent(context, RechargeTestActivity::class.java)
                    }
                }
                break
            }
        }
        Log.e("yf", "NextIntent:${nextIntent?.component?.className}")
        return nextIntent
    }

    fun saveToReport(context: BaseActivity) {
        // A new Main-dispatcher scope not tied to the activity's lifecycle, so showLoading and
        // startActivity run on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                context.showLoading(context.getString(R.string.tips_report_save))
                val pdfPath = PDFUtils().createBatteryPDF(context, arrayOf(mBatteryHealth, mBatterySystem, mBatteryRecharge))
                NLog.d("yhx", "pdfPath=$pdfPath")
                context.hideLoading()
                // A null or empty path counts as failure and opens the first stored result's own
                // screen instead.
                if (TextUtils.isEmpty(pdfPath)) {
                    toLocalReport(context)
                } else {
                    // Each stored result gets the same PDF path and a name from
                    // Tools.getReportName, then is saved through DaoManager.
                    mBatteryHealth?.run {
                        reportPath = pdfPath
                        reportName = Tools.getReportName(context, pdfPath)
                        DaoManager.updateBatteryResult(this)
                    }
                    mBatterySystem?.run {
                        reportPath = pdfPath
                        reportName = Tools.getReportName(context, pdfPath)
                        DaoManager.updateBatteryResult(this)
                    }
                    mBatteryRecharge?.run {
                        // The recharge result is updated only when no health result is stored.
                        if (mBatteryHealth == null) {
                            reportPath = pdfPath
                            reportName = Tools.getReportName(context, pdfPath)
                            DaoManager.updateBatteryResult(this)
                        }
                    }
                    context.startActivity(Intent(context, PDFReportActivity::class.java)
                        .putExtra(Constant.PDF_REPORT_PATH, pdfPath)
                        .putExtra(Constant.TO_MAIN, true))
                }
            } catch (e: Exception) {
                // Any exception while building or saving hides the loading indicator and takes the
                // same fallback.
                e.printStackTrace()
                context.hideLoading()
                toLocalReport(context)
            }
            // Runs on every path; it follows toLocalReport because that method reads the stored
            // results.
            reset()
        }
    }

    private fun toLocalReport(context: Context) {
        // Fixed order health, system, recharge; firstOrNull picks the earliest stored result. If
        // only system and recharge are stored, SystemTestActivity opens with the system result; if
        // none are stored, nothing starts.
        val batteryResults: Array<BatteryResult?> = Array(3) { null }
        batteryResults[0] = mBatteryHealth
        batteryResults[1] = mBatterySystem
        batteryResults[2] = mBatteryRecharge
        batteryResults.firstOrNull { it != null }?.apply {
            when (this.type) {
                Constant.BATTERY_TYPE_HEALTH -> {
                    context.startActivity(Intent(
                        context,
                        TestResultsActivity::class.java
                    ).putExtra(Constant.BATTERY_RESULT, this)
                            .putExtra(Constant.TO_MAIN, true)
                    )
                }
                Constant.BATTERY_TYPE_SYSTEM -> {
                    context.startActivity(Intent(
                        context,
                        SystemTestActivity::class.java
                    ).putExtra(Constant.BATTERY_RESULT, this))
                }
                else -> {
                    // Both the recharge type and any unknown type end up here.
                    context.startActivity(Intent(
                        context,
                        RechargeTestActivity::class.java
                    ).putExtra(Constant.BATTERY_RESULT, this))
                }
            }
        }
    }

    /**
     * Also called at the end of every saveToReport; it restores "000" and drops all three results.
     */
    fun reset() {
        mReportFinishState = "000"
        mBatteryHealth = null
        mBatterySystem = null
        mBatteryRecharge = null
    }
}
