/*
 * Stand-in for XPopup's BasePopupView (com.lxj.xpopup; no registry here serves it): the members
 * this app calls, written from its callers. A popup is a view laid over the activity's content;
 * it is showing while attached, and dismiss() takes it off.
 */
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class BasePopupView extends FrameLayout {

    public BasePopupView(Context context) {
        super(context);
    }

    public boolean isShow() {
        return isAttachedToWindow();
    }

    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
