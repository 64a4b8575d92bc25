/*
 * Reports a change in whether a loading error state is active.
 */
package com.syritor.callback;

public interface LoadingCallback {
    void onLoadingChanged(boolean loadingErrorActive);
}
