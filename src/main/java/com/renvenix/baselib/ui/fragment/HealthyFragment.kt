package com.renvenix.baselib.ui.fragment

import com.renvenix.baselib.bean.DaoManager

class HealthyFragment : BaseReportFragment() {

    override fun initData() {
        // Type 0 selects battery test results, the only type with a subtitle.
        val result = DaoManager.queryTypeResult(0)
        mAdapter.setNewInstance(result)
    }

    companion object {
        fun newInstance(): HealthyFragment {
            return HealthyFragment()
        }
    }
}
