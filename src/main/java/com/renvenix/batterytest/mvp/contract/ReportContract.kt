/*
 * Pairs a view that reports an error message and code with a presenter that loads the first page
 * of list data and further pages.
 */
package com.renvenix.batterytest.mvp.contract

import com.renvenix.batterytest.base.IBaseView
import com.renvenix.batterytest.base.IPresenter

class ReportContract {


    interface View : IBaseView {

        fun showError(errorMsg: String, errorCode: Int)

    }


    interface Presenter : IPresenter<View> {

        /**
         * 请求列表数据 首页
         */
        fun requestListData()

        /**
         * 加载更多
         */
        fun loadMoreData()

    }

}
