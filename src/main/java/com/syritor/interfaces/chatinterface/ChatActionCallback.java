package com.syritor.interfaces.chatinterface;

import com.syritor.callback.BaseCallback;

import g.d0;

import retrofit2.Response;

public interface ChatActionCallback extends BaseCallback {

    void onActionSucceeded(Response<d0> response);

    /**
     * Failure also gets a Response, so it covers replies, not thrown errors.
     */
    void onActionFailed(Response<d0> response);
}
