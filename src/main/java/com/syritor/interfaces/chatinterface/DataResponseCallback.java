package com.syritor.interfaces.chatinterface;

import com.syritor.callback.BaseCallback;

import okhttp3.ResponseBody;

import retrofit2.Response;

public interface DataResponseCallback extends BaseCallback {

    void onDataSuccess(Response<ResponseBody> response);

    /**
     * Members added to a group or broadcast by the server.
     */
    void onMembersAdded(Response<ResponseBody> response);
}
