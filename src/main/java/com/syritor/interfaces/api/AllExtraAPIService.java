/*
 * Declares one Retrofit call that posts a Support body and reads the server's reply as a
 * JSON-array wrapper of SupportRes.
 */
package com.syritor.interfaces.api;

import com.syritor.model.request.Support;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.SupportRes;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AllExtraAPIService {
    @POST("/common/api/v1/support")
    Call<JsonArrayResponse<SupportRes>> sendSupportMessage(@Body Support Support);
}
