/*
 * Android Filter base that reports filtering state to an optional VisibilityCallback; each notify
 * call does nothing while no listener is set.
 */
package com.syritor.filter;

import android.widget.Filter;

import com.syritor.callback.VisibilityCallback;

public abstract class BaseFilter<T> extends Filter {

    private VisibilityCallback stateListener;

    public void notifyFilterStart() {
        if (stateListener != null) stateListener.onShow();
    }

    public void notifyFilterEnd() {
        if (stateListener != null) stateListener.onHide();
    }

}
