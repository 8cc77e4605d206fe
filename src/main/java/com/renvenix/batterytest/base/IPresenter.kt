/*
 * Lets a presenter bind to a view of type V and later release it.
 */
package com.renvenix.batterytest.base

interface IPresenter<in V : IBaseView> {

    /**
     * 绑定View
     */
    fun attachView(mRootView: V)

    /**
     * 解除绑定View
     */
    fun detachView()
}
