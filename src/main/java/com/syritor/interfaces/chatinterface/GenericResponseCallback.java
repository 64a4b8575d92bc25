/*
 * Hands a raw Retrofit response with an OkHttp body to the implementer, which parses it.
 */
package com.syritor.interfaces.chatinterface;

import com.syritor.callback.BaseCallback;

import okhttp3.ResponseBody;

import retrofit2.Response;

public interface GenericResponseCallback extends BaseCallback {
    void onGenericResponse(Response<ResponseBody> response);
}
