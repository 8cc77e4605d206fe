/*
 * A fragment that only inflates fragment_message; its view and lazy-load hooks are empty, and
 * newInstance attaches a given Bundle as its arguments.
 */
package com.renvenix.batterytest.ui.fragment

import android.os.Bundle

import com.renvenix.batterytest.R
import com.renvenix.batterytest.base.BaseFragment

/**
 * A simple [Fragment] subclass.
 */
class MessageFragment : BaseFragment() {

    override fun initView() {
    }

    override fun lazyLoad() {
    }

    companion object {
        /**
         * Setting arguments before the fragment is added lets them survive the fragment being
         * re-created.
         */
        fun newInstance(args: Bundle): MessageFragment {
            val fragment = MessageFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_message
    }

}
