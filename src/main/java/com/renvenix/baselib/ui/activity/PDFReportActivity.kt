/*
 * Shows a PDF report whose file path comes from the launching intent, and offers printing and
 * sharing of that file. Sharing hands the path to ShareActivity; when the activity implements
 * MutiChangeHost, a size change dismisses a showing share popup and shares again. Leaving by the
 * toolbar or the back key opens the main pad activity unless the caller passed to_main as false.
 * The PDF view is recycled in onDestroy.
 */
package com.renvenix.baselib.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.widget.Toast
import androidx.core.content.FileProvider
import com.renvenix.baselib.R
import com.renvenix.baselib.base.MutiChangeHost
import com.renvenix.baselib.base.OnMutiSizeChangeListener
import com.renvenix.baselib.utils.NLog
import com.renvenix.baselib.utils.NToast
import com.renvenix.baselib.utils.PDFUtils
import com.renvenix.baselib.utils.RequestPermission
import com.renvenix.batterytest.base.BaseActivity
import com.lxj.xpopup.core.BasePopupView
import kotlinx.android.synthetic.main.activity_pdf_report.*
import java.io.File

/**
 * pdf报告
 */
class PDFReportActivity : BaseActivity() {
    var mUri: Uri? = null
    /**
     * Read from the to_main extra in initData and true when the extra is absent.
     */
    private var mNeedBackToMain = true
    var sharePopupView: BasePopupView? = null
    /**
     * Set in initView and reused by print, share and the size-change handler.
     */
    private var reportPath = ""

    override fun layoutId(): Int {
        return R.layout.activity_pdf_report
    }

    override fun initData() {
        mNeedBackToMain = intent.getBooleanExtra("to_main", true)
        if (this is MutiChangeHost) {
            setOnMutiSizeChangeListener(mSizeChangeListener)
        }
    }

    override fun setLeftTitle(): String {
        return getString(R.string.report_title)
    }

    override fun setRightTitle(): String {
        return getString(R.string.report_share)
    }

    override fun initView() {
        // Without external storage read/write permission the activity is finished.
        if (!RequestPermission.isGrantExternalRW(this)) {
            finish()
        }
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        builder.detectFileUriExposure()
        setStatusBar(R.color.main_bg)
        reportPath = intent.getStringExtra("pdf_report_path").toString()
        reportPath.let {
            val pdfFile = File(it)
            pdfView.fromFile(pdfFile).load()
        }

        iv_print.setOnClickListener {
            val utils = PDFUtils()
            // The callback may run off the main thread, so the toast is posted to the UI thread.
            utils.printPdf(this, reportPath) {
                runOnUiThread {
                    NToast.showToast(this,getString(R.string.tips_print),Toast.LENGTH_LONG)
                }
            }
        }
        getRightTitleView().setOnClickListener {
            share(reportPath)
        }
    }
    /**
     * Passes the path under the FilePath key and leaves the sharing itself to ShareActivity.
     */
    private fun share(reportPath: String) {
        val intent = Intent()
        val bundle = Bundle()
        bundle.putString("FilePath", reportPath)
        intent.putExtras(bundle)
        intent.setClass(this, ShareActivity::class.java)
        this.startActivity(intent)
    }

    override fun setLeftClick() {
        if (mNeedBackToMain) {
            backToMain()
        } else {
            super.setLeftClick()
        }
    }

    override fun onBackPressed() {
        if (mNeedBackToMain) {
            backToMain()
        } else {
            super.onBackPressed()
        }
    }

    private fun backToMain() {
        val intent = Intent()
        // Opens the main pad activity by its class name in this package; this screen itself is not
        // finished here.
        intent.setClassName(packageName, "com.renvenix.batterytest.ui.activity.MainForPadActivity")
        startActivity(intent)
    }
    /**
     * On Android N and later a content URI is built through FileProvider with the package name as
     * authority; earlier versions use a plain file URI. The result is also kept in mUri.
     */
    fun getUri(file: File?): Uri? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mUri = FileProvider.getUriForFile(this, packageName, file!!)
        } else {
            mUri = Uri.fromFile(file)
        }
        return mUri
    }

    private val mSizeChangeListener: OnMutiSizeChangeListener = object : OnMutiSizeChangeListener {
        override fun onSizeChange() {
            setDialogSize()
        }
    }

    /**
     * Acts only when the popup exists and is showing: it is dismissed, cleared and share is run
     * again.
     */
    fun setDialogSize() {
        NLog.d("jdoe", "ShareDialog setDialogSize enter.")
        sharePopupView?.run {
            if (sharePopupView!!.isShow){
                sharePopupView!!.dismiss()
                sharePopupView = null
                share(reportPath)
            }
        }
    }
    override fun start() {

    }
    override fun onDestroy() {
        NLog.d("jdoe","PDFReportActivity onDestroy enter.")
        super.onDestroy()
        // Releases the PDF view's resources after the base teardown has run.
        pdfView?.run {
            recycle()
        }
    }

    override fun showToolbar(): Boolean {
        return true
    }
}
