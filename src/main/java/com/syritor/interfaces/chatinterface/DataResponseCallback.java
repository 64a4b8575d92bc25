package com.syritor.interfaces.chatinterface;

import com.syritor.callback.BaseCallback;

import okhttp3.ResponseBody;

import retrofit2.Response;

public interface DataResponseCallback extends BaseCallback {

    void onDataSuccess(Response<ResponseBody> response);

    /**
     * Takes a Response, not a Throwable, so it can only report replies that actually arrived.
     */
    void onDataFailure(Response<ResponseBody> response);
}
