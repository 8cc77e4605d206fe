/*
 * Implements ReportContract.View on top of a MultipleStatusView. initView registers that view with
 * the base class, lazyLoad switches it to the loading state, and dismissLoading switches it back
 * to content. Errors are shown as a toast. Each of these looks the view up through view!!, so they
 * must only run while the fragment's view exists.
 */
package com.renvenix.batterytest.ui.fragment

import android.os.Bundle

import com.renvenix.baselib.view.MultipleStatusView
import com.renvenix.batterytest.R
import com.renvenix.batterytest.base.BaseFragment
import com.renvenix.batterytest.mvp.contract.ReportContract
import com.renvenix.batterytest.utils.ToastUtils

/**
 * A simple [Fragment] subclass.
 */
class ReportFragment : BaseFragment() ,ReportContract.View{

    private val mPresenter by lazy {

    }

    override fun initView() {
        setLayoutStatusView(view!!.findViewById<MultipleStatusView>(R.id.multipleStatusView))
    }


    override fun lazyLoad() {
        showLoading()
    }



    override fun showLoading() {
        // The view is looked up again on every call rather than kept in a field.
        view!!.findViewById<MultipleStatusView>(R.id.multipleStatusView).showLoading()
    }

    override fun dismissLoading() {
        view!!.findViewById<MultipleStatusView>(R.id.multipleStatusView).showContent()
    }

    override fun showError(errorMsg: String, errorCode: Int) {
        // Only the message reaches the user; errorCode does not change what is shown.
        ToastUtils.showToast(errorMsg)
    }

    companion object {
        fun newInstance(args: Bundle): ReportFragment {
            val fragment = ReportFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_report
    }


}
