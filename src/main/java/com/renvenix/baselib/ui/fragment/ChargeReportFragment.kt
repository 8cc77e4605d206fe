package com.renvenix.baselib.ui.fragment

import com.renvenix.baselib.bean.DaoManager

class ChargeReportFragment : BaseReportFragment() {

    override fun initData() {
        // Type 2 selects recharge test results, matching the base adapter's labels.
        val result = DaoManager.queryTypeResult(2)
        mAdapter.setNewInstance(result)
    }

    companion object {
        fun newInstance(): ChargeReportFragment {
            return ChargeReportFragment()
        }
    }
}
