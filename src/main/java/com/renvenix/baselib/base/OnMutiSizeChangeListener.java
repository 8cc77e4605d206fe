/*
 * Callback with no arguments, so listeners must query sizes themselves.
 */
package com.renvenix.baselib.base;

public interface OnMutiSizeChangeListener {
    // 监听整个屏幕大小（分通道：分屏或多通道的大小变化）
    void onSizeChange();
}
