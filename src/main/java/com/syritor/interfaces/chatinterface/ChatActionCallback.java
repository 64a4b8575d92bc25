package com.syritor.interfaces.chatinterface;

import com.syritor.callback.BaseCallback;

import okhttp3.ResponseBody;

import retrofit2.Response;

public interface ChatActionCallback extends BaseCallback {

    void onActionSucceeded(Response<ResponseBody> response);

    /**
     * A plain member's group changes, saved by the server.
     */
    void onMemberChangesSaved(Response<ResponseBody> response);
}
