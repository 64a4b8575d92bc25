package com.syritor.interfaces.chatinterface;

import com.syritor.callback.BaseCallback;

import g.d0;

import retrofit2.Response;

public interface DataResponseCallback extends BaseCallback {

    void onDataSuccess(Response<d0> response);

    /**
     * Takes a Response, not a Throwable, so it can only report replies that actually arrived.
     */
    void onDataFailure(Response<d0> response);
}
