/*
 * Two signals asking a listener to hide or show something.
 */
package com.syritor.callback;

public interface VisibilityCallback {
    void onHide();
    void onShow();

}
