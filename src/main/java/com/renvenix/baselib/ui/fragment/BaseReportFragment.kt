/*
 * Lists stored battery test results in a RecyclerView and opens a detail or PDF screen when a row
 * is tapped. initView creates the adapter first and then calls the subclass's initData, which
 * fills mAdapter, so the two calls must stay in that order. A tap opens a result screen chosen by
 * the record's type, or the PDF viewer when the record has a report path. A long press opens a
 * shared TipDialog; confirming it deletes the record from storage and from the list. Configuration
 * changes resize that dialog while it is showing.
 */
package com.renvenix.baselib.ui.fragment

import android.content.Intent
import android.content.res.Configuration
import android.text.TextUtils

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renvenix.baselib.R
import com.renvenix.baselib.bean.BatteryResult
import com.renvenix.baselib.bean.DaoManager
import com.renvenix.baselib.ui.activity.PDFReportActivity
import com.renvenix.baselib.ui.activity.RechargeTestActivity
import com.renvenix.baselib.ui.activity.SystemTestActivity
import com.renvenix.baselib.ui.activity.TestResultsActivity
import com.renvenix.baselib.utils.Constant
import com.renvenix.baselib.utils.NLog
import com.renvenix.baselib.utils.NToast
import com.renvenix.baselib.utils.UIUtils
import com.renvenix.baselib.view.TipDialog
import com.renvenix.batterytest.base.BaseFragment

abstract class BaseReportFragment : BaseFragment() {
    /**
     * Assigned in initRv; reading it before initView has run throws because it is lateinit.
     */
    lateinit var mAdapter: ReportAdapter

    override fun getLayoutId(): Int {
        return R.layout.test_report
    }

    override fun initView() {
        // Must come first: subclasses' initData calls mAdapter.setNewInstance, which needs the
        // adapter created here.
        initRv()
        initData()
    }

    abstract fun initData()

    override fun lazyLoad() {
    }

    private fun initRv() {
        requireView().findViewById<RecyclerView>(R.id.test_report_rv).layoutManager =
            LinearLayoutManager(activity)
        mAdapter = ReportAdapter()
        requireView().findViewById<RecyclerView>(R.id.test_report_rv).adapter = mAdapter
        // Shown instead of rows whenever the data list is empty, for example when the query finds
        // no records of this type.
        mAdapter.setEmptyView(R.layout.empty_view)
        mAdapter.setOnItemClickListener { _, _, position ->
            if (TextUtils.isEmpty(mAdapter.data[position].reportPath)) {
                val intent: Intent = when (mAdapter.data[position].type) {
                    Constant.BATTERY_TYPE_HEALTH -> Intent(activity, TestResultsActivity::class.java)
                    Constant.BATTERY_TYPE_SYSTEM -> Intent(activity, SystemTestActivity::class.java)
                    else -> Intent(activity, RechargeTestActivity::class.java)
                }
                // The whole record goes under "battery_result" for the chosen result screen to
                // read.
                intent.putExtra("battery_result", mAdapter.data[position])
                startActivity(intent)
            } else {
                val intent = Intent(activity, PDFReportActivity::class.java)
                intent.putExtra("pdf_report_path", mAdapter.data[position].reportPath)
                intent.putExtra("to_main", false)
                startActivity(intent)
            }
        }
        mAdapter.setOnItemLongClickListener { _, _, position ->
            activity?.let {
                // Created once per fragment and reused; each long press rebinds the listeners so
                // they capture the current position.
                if (mTipDialog == null) {
                    mTipDialog = TipDialog(it)
                }
                mTipDialog?.apply {
                    setMessage(R.string.tip_delete_report)
                    setOnCancelClickListener {
                        dismiss()
                    }
                    setOnConfirmClickListener {
                        // The record is deleted from storage before the row is removed, so
                        // position still points at the same item in mAdapter.data.
                        DaoManager.deleteBatteryResult(mAdapter.data[position])
                        NToast.shortToast(activity, R.string.tip_delete_success)
                        dismiss()
                        // Updates only the list in memory; storage is not queried again.
                        mAdapter.removeAt(position)
                    }
                    show()
                }
            }

            // Returning true consumes the long press so it is not also handled as a tap.
            true
        }
    }

    class ReportAdapter :
        BaseQuickAdapter<BatteryResult, BaseViewHolder>(R.layout.item_report_list) {
        override fun convert(holder: BaseViewHolder, item: BatteryResult) {
            // testTime must be non-null or this throws. The sub-title holding the state is hidden
            // for every type except health.
            holder.setText(R.id.time, UIUtils.millis2String(item.testTime!!))
                .setGone(R.id.sub_title, item.type != Constant.BATTERY_TYPE_HEALTH)
            // Type 0: battery test, 1: system test, 2: recharge test
            when (item.type) {
                Constant.BATTERY_TYPE_HEALTH -> {
                    holder.setText(R.id.title, R.string.title_test_battery)
                        ?.setImageResource(R.id.icon, R.mipmap.ic_report_battery_health)
                    // Each of five known health states maps to its own message; any other state
                    // shows the sixth.
                    when (item.state) {
                        Constant.BATTERY_STATE_GOOD -> holder.setText(R.id.sub_title, R.string.tip_battery_state1)
                        Constant.BATTERY_STATE_REPLACE -> holder.setText(R.id.sub_title, R.string.tip_battery_state2)
                        Constant.BATTERY_STATE_GOOD_RECHARGE -> holder.setText(R.id.sub_title, R.string.tip_battery_state3)
                        Constant.BATTERY_STATE_CHARGE_RETEST -> holder.setText(R.id.sub_title, R.string.tip_battery_state4)
                        Constant.BATTERY_STATE_BAD -> holder.setText(R.id.sub_title, R.string.tip_battery_state5)
                        else -> holder.setText(R.id.sub_title, R.string.tip_battery_state6)
                    }
                }
                Constant.BATTERY_TYPE_SYSTEM -> {
                    holder.setText(R.id.title, R.string.title_open_systemtest)
                        ?.setImageResource(R.id.icon, R.mipmap.ic_report_system_test)
                }
                Constant.BATTERY_TYPE_RECHARGE -> {
                    holder.setText(R.id.title, R.string.title_charge_health)
                        ?.setImageResource(R.id.icon, R.mipmap.ic_report_recharge_test)
                }
                else -> {
                    // An unknown type gets a blank title and no icon call, so the holder keeps
                    // whatever icon it showed before being reused.
                    holder.setText(R.id.title, "")
                }
            }
        }

    }

    /**
     * Kept so onConfigurationChanged can resize it; stays null until the first long press.
     */
    var mTipDialog: TipDialog? = null

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        NLog.d("qmr", "BaseReportFragment.onConfigurationChanged enter.")
        NLog.d("qmr","orientation=${resources.configuration.orientation}")
        if (mTipDialog != null) {
            if (mTipDialog!!.isShowing) {
                // Refits the open dialog to the new screen size after rotation or another
                // configuration change.
                mTipDialog!!.setSize()
            }
        }
    }
}
