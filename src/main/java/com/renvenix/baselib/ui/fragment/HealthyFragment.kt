/*
 * Shows only battery health test results, loading stored records of that type into the adapter
 * that the base fragment creates first.
 */
package com.renvenix.baselib.ui.fragment

import com.renvenix.baselib.bean.DaoManager
import com.renvenix.baselib.utils.Constant

class HealthyFragment : BaseReportFragment() {

    override fun initData() {
        val result = DaoManager.queryTypeResult(Constant.BATTERY_TYPE_HEALTH)
        mAdapter.setNewInstance(result)
    }

    companion object {
        fun newInstance(): HealthyFragment {
            return HealthyFragment()
        }
    }
}
