/*
 * Binds BatteryResult items to report list rows with single-choice checkboxes. convert fills each
 * row's title and time and wires the checkbox click. mLastPosition holds the single selected
 * position, which convert, getSelectedPosition and getSelectedData all read.
 */
package com.renvenix.baselib.ui.adapter

import android.text.TextUtils
import android.view.View
import android.widget.CheckBox

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renvenix.baselib.R
import com.renvenix.baselib.bean.BatteryResult
import com.renvenix.baselib.utils.NLog
import com.renvenix.baselib.utils.Tools
import com.renvenix.baselib.utils.UIUtils

class ReportAdapter : BaseQuickAdapter<BatteryResult, BaseViewHolder>(R.layout.item_report_list) {
    //选中位置，默认为0，-1表示未选中
    private var mLastPosition = 0
    override fun convert(holder: BaseViewHolder, item: BatteryResult) {
        NLog.d("yhx", "convert enter.reportPath=" + item.reportPath)
        // The name is rebuilt when it is empty or no longer matches the name Tools derives from
        // reportPath; with no path, the test time is used instead.
        if (TextUtils.isEmpty(item.reportName)
            || item.reportName != Tools.getReportName(context, item.reportPath)
        ) {
            if (!TextUtils.isEmpty(item.reportPath)) {
                item.reportName = Tools.getReportName(context, item.reportPath)
            } else {
                item.reportName = Tools.getReportName(item.testTime)
            }
        }
        NLog.d("yhx", "convert enter.reportName=" + item.reportName)
        holder.setText(R.id.title, item.reportName)
        holder.setText(R.id.time, UIUtils.millis2String(item.testTime))
        // Rows are reused, so the checked state is reset from mLastPosition on every bind.
        holder.getView<CheckBox>(R.id.cb_list_select).isChecked =
            mLastPosition == holder.adapterPosition
        holder.getView<CheckBox>(R.id.cb_list_select).setOnClickListener(View.OnClickListener {
            if (mLastPosition != holder.adapterPosition) {
                holder.getView<CheckBox>(R.id.cb_list_select).isChecked = true
                // Can be null when the earlier row has no bound view; convert unchecks it later
                // from mLastPosition when it is bound again.
                val lastCheckBox = getViewByPosition(mLastPosition, R.id.cb_list_select) as? CheckBox
                if (lastCheckBox != null) {
                    lastCheckBox.isChecked = false
                }
                mLastPosition = holder.adapterPosition
            } else {
                // Tapping the selected box again clears the selection, and the box's own click
                // toggle unchecks it.
                mLastPosition = -1
            }
        })

    }

    fun getSelectedPosition() = mLastPosition

    fun resetSelectedPosition() {
        mLastPosition = -1
    }

    /**
     * Indexes data with the stored position, so it needs a selection in range; after a reset the
     * position is -1.
     */
    fun getSelectedData(): BatteryResult = data[mLastPosition]
}
