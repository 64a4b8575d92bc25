package com.syritor.interfaces.chatinterface;

import com.syritor.callback.BaseCallback;

import okhttp3.ResponseBody;

import retrofit2.Response;

public interface ChatActionCallback extends BaseCallback {

    void onActionSucceeded(Response<ResponseBody> response);

    /**
     * Failure also gets a Response, so it covers replies, not thrown errors.
     */
    void onActionFailed(Response<ResponseBody> response);
}
