/*
 * Sends a raw OkHttp request body by PUT to a full URL given at call time, since @Url replaces the
 * base URL.
 */
package com.syritor.interfaces.api;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public interface UploadMediaApi {

    @PUT
    Call<ResponseBody> uploadImage(@Body RequestBody file, @Url String url);

}
