/*
 * Base for fragments that inflate a layout id and load their data once. After the activity is
 * created it runs initView, then runs lazyLoad the first time the fragment is both not hidden and
 * has a view. When a hidden fragment is shown, that first load happens then. A status view given
 * through setLayoutStatusView calls lazyLoad again on each click.
 */
package com.renvenix.batterytest.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.renvenix.baselib.view.MultipleStatusView

/**
 * 所有Fragment的父类: inflates getLayoutId(), then calls initView() once the view is in the
 * activity, and lazyLoad() once the fragment is shown.
 */
abstract class BaseFragment : Fragment() {

    private var hasLoadData = false

    private var mStatusView: MultipleStatusView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        // Only a status view set before this line, for example inside initView, gets the reload
        // listener.
        mStatusView?.setOnClickListener { lazyLoad() }
        lazyLoadIfVisible()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        lazyLoadIfVisible()
    }

    private fun lazyLoadIfVisible() {
        if (!hasLoadData && !isHidden && view != null) {
            // The flag is set before lazyLoad, so the automatic load runs once per fragment
            // instance. Clicks on the status view call lazyLoad directly and are not limited by
            // this flag.
            hasLoadData = true
            lazyLoad()
        }
    }

    fun setLayoutStatusView(statusView: MultipleStatusView?) {
        mStatusView = statusView
    }

    abstract fun getLayoutId(): Int

    abstract fun initView()

    abstract fun lazyLoad()
}
