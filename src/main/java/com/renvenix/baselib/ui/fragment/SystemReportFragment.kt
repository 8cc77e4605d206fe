/*
 * Shows only system test results, loading stored records of that type into the adapter that the
 * base fragment creates first.
 */
package com.renvenix.baselib.ui.fragment

import com.renvenix.baselib.bean.DaoManager
import com.renvenix.baselib.utils.Constant

class SystemReportFragment : BaseReportFragment() {

    override fun initData() {
        val result = DaoManager.queryTypeResult(Constant.BATTERY_TYPE_SYSTEM)
        mAdapter.setNewInstance(result)
    }

    companion object {
        fun newInstance(): SystemReportFragment {
            return SystemReportFragment()
        }
    }
}
