/*
 * Interface for a host that accepts one OnMutiSizeChangeListener to notify.
 */
package com.renvenix.baselib.base;

public interface MutiChangeHost {
    void setOnMutiSizeChangeListener(OnMutiSizeChangeListener listener);
}
