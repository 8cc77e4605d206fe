package com.renvenix.baselib.ui.fragment

import com.renvenix.baselib.bean.DaoManager

class SystemReportFragment : BaseReportFragment() {

    override fun initData() {
        // Type 1 selects system test results for this list.
        val result = DaoManager.queryTypeResult(1)
        mAdapter.setNewInstance(result)
    }

    companion object {
        fun newInstance(): SystemReportFragment {
            return SystemReportFragment()
        }
    }
}
