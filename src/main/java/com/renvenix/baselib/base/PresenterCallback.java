/*
 * Async result callback: a Bundle on success, an int error id otherwise.
 */
package com.renvenix.baselib.base;

import android.os.Bundle;

public interface PresenterCallback {
    void onSuccess(Bundle bundle);

    void onFailure(int error_id);
}
