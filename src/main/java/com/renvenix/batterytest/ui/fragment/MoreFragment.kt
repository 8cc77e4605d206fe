/*
 * A fragment that inflates fragment_more, where initView wires the bt_device_activi button to open
 * ReportNewActivity. newInstance attaches a given Bundle as the fragment's arguments.
 */
package com.renvenix.batterytest.ui.fragment

import android.content.Intent
import android.os.Bundle

import com.renvenix.baselib.ui.activity.ReportNewActivity
import com.renvenix.batterytest.R
import com.renvenix.batterytest.base.BaseFragment
import com.renvenix.batterytest.view.CombinationButton

/**
 * A simple [Fragment] subclass.
 */
class MoreFragment : BaseFragment() {

    override fun initView() {
        // view!! means initView must run after the fragment's view exists, or it throws.
        view!!.findViewById<CombinationButton>(R.id.bt_device_activi).setOnClickListener{
            startActivity(Intent(context, ReportNewActivity::class.java))
        }
    }

    override fun lazyLoad() {
    }


    companion object {
        fun newInstance(args: Bundle): MoreFragment {
            val fragment = MoreFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_more
    }

}
