/*
 * Declares the callbacks a view uses to show and hide a loading indicator.
 */
package com.renvenix.batterytest.base

interface IBaseView {

    /**
     * 显示加载框
     */
    fun showLoading()

    /**
     * 隐藏加载框
     */
    fun dismissLoading()

}
