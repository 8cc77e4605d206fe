/*
 * Lists the stored battery test results and lets the user open, rename or delete one. initView
 * calls initRv, which wires the RecyclerView to a ReportAdapter filled once from
 * DaoManager.queryAllResult. A tap on a row opens either the matching result screen or the saved
 * PDF. The rename and delete buttons act on the row the adapter marks as selected and keep the
 * database, the PDF file and the adapter's list in step.
 */
package com.renvenix.baselib.ui.activity

import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import androidx.recyclerview.widget.LinearLayoutManager
import com.renvenix.baselib.R
import com.renvenix.baselib.bean.DaoManager
import com.renvenix.baselib.utils.Constant
import com.renvenix.baselib.ui.adapter.ReportAdapter
import com.renvenix.baselib.utils.NLog
import com.renvenix.baselib.utils.NToast
import com.renvenix.baselib.utils.Tools
import com.renvenix.baselib.view.InputDialog
import com.renvenix.baselib.view.TipDialog
import com.renvenix.batterytest.base.BaseActivity
import kotlinx.android.synthetic.main.test_report.*
import java.io.File

class ReportNewActivity : BaseActivity() {


    override fun showToolbar(): Boolean {
        return true
    }

    override fun start() {
    }

    override fun layoutId(): Int =R.layout.test_report

    private lateinit var mAdapter: ReportAdapter
    /**
     * Built on first delete and reused; each delete click sets its message and listeners again,
     * replacing those of the previous click.
     */
    internal val mTipDialog: TipDialog by lazy { TipDialog(this) }



    override fun setLeftTitle(): String {

        return getString(R.string.report_title)
    }

    override fun initView() {
        setStatusBar(R.color.main_bg)
        initRv()
    }

    override fun initData() {

    }

    private fun initRv() {
        test_report_rv.layoutManager = LinearLayoutManager(this)
        mAdapter = ReportAdapter()
        test_report_rv.adapter = mAdapter
        mAdapter.setEmptyView(R.layout.empty_view)

        mAdapter.setOnItemClickListener { _, _, position ->
            if (TextUtils.isEmpty(mAdapter.data.get(position).reportPath)) {
                // Any type other than health or system, such as a charge test, falls to
                // RechargeTestActivity.
                val intent = when (mAdapter.data.get(position).type) {
                    Constant.BATTERY_TYPE_HEALTH -> Intent(this@ReportNewActivity, TestResultsActivity::class.java)
                    Constant.BATTERY_TYPE_SYSTEM -> Intent(this@ReportNewActivity, SystemTestActivity::class.java)
                    else -> Intent(this@ReportNewActivity, RechargeTestActivity::class.java)
                }
                intent.putExtra("battery_result", mAdapter.data.get(position))
                startActivity(intent)
            } else {
                startActivity(Intent(this@ReportNewActivity,PDFReportActivity::class.java).putExtra("pdf_report_path", mAdapter.data.get(position).reportPath).putExtra("to_main", false))
            }
        }

        val result = DaoManager.queryAllResult()
        // Loaded once; later renames and deletes edit this list in place instead of querying
        // again.
        mAdapter.setNewInstance(result)

        btn_rename.setOnClickListener {
            NLog.d("yhx", "data=" + mAdapter.data)
            // A click needs a non-empty list and a selected row (position -1 means none);
            // otherwise only a toast is shown.
            if (mAdapter.data == null || mAdapter.data.isEmpty() || mAdapter.getSelectedPosition() == -1) {
                NToast.shortToast(this, getString(R.string.toast_need_one_report), Gravity.CENTER)
                return@setOnClickListener
            }

            val batteryResult = mAdapter.getSelectedData()
            NLog.d("yhx", "btn_rename.batteryResult=" + batteryResult)

            val oldName = batteryResult.reportName
            // The dialog gets the current name; yesOnClick then checks in order: valid name,
            // changed name, free file name.
            val dialog = object : InputDialog(this,oldName) {
                override fun yesOnClick(input: String) {

                    // Each failed check returns before dismiss(), so the dialog stays open for
                    // another try.
                    if (TextUtils.isEmpty(input) || !Tools.isValidFileName(input)) {
                        NToast.shortToast(context, getString(R.string.invalid_rename), Gravity.CENTER)
                        return
                    }

                    // The comparison is case-sensitive, so renaming Report1 to report1 passes this
                    // check.
                    if (input.equals(oldName)) {
                        NToast.shortToast(context, getString(R.string.same_rename), Gravity.CENTER)
                        return
                    }

                    // The target is the report folder plus input plus .pdf; for input Report2, an
                    // existing Report2.pdf there stops the rename with the duplicate toast.
                    var newPath = Tools.getReportFile(context) + File.separator + input + ".pdf"
                    var newFile = File(newPath)
                    if (newFile.exists()) {
                        NToast.shortToast(context, getString(R.string.duplicate_rename), Gravity.CENTER)
                        return
                    }

                    // The old file is the record's own PDF, wherever it lies and whatever its name.
                    val oldPath = batteryResult.reportPath
                    newPath = Tools.getReportFile(context) + File.separator + input+ ".pdf"
                    Tools.rename(oldPath, newPath)

                    //update
                    batteryResult.reportName = input
                    // The stored path follows only a file that was renamed, so that later clicks
                    // open the renamed PDF.
                    if (newFile.exists()) batteryResult.reportPath = newPath
                    // The edited record is saved, then the list redraws from that same object.
                    DaoManager.updateBatteryResult(batteryResult)
                    mAdapter.notifyDataSetChanged()
                    NToast.longToast(context, resources.getString(R.string.rename_success))

                    dismiss()
                }

                override fun noOnClick(input: String?) {
                    dismiss()
                }

            }
            dialog.show()
        }

        btn_delete.setOnClickListener {
            NLog.d("yhx", "btn_delete.position=" + mAdapter.getSelectedPosition())
            // Same selection guard as rename.
            if (mAdapter.data == null || mAdapter.data.isEmpty() || mAdapter.getSelectedPosition() == -1) {
                NToast.shortToast(this, getString(R.string.toast_need_one_report), Gravity.CENTER)
                return@setOnClickListener
            }

            var dialog = mTipDialog
            dialog.setMessage(R.string.tip_delete_report)
            dialog.setOnCancelClickListener { dialog.dismiss() }
            dialog.setOnConfirmClickListener {
                // getSelectedData is read while the selection is still set; the record leaves the
                // database before it leaves the list.
                DaoManager.deleteBatteryResult(mAdapter.getSelectedData())
                NToast.shortToast(this@ReportNewActivity, R.string.tip_delete_success)
                dialog.dismiss()
                // removeAt reads the selected position, so the reset has to run last.
                mAdapter.removeAt(mAdapter.getSelectedPosition())
                mAdapter.resetSelectedPosition()
            }
            dialog.show()
        }
    }


}
