/*
 * A single-method callback that extends BaseCallback; onRefresh takes no arguments.
 */
package com.syritor.interfaces.chatinterface;

import com.syritor.callback.BaseCallback;

public interface ChatRefreshCallback extends BaseCallback {
    void onRefresh();
}
