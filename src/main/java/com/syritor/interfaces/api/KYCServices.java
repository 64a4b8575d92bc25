/*
 * Declares three Retrofit calls for identity documents: read the status, submit a document, and
 * fetch the user's stored record. The two GETs return a JsonObjectResponse wrapper, while the
 * submit returns a JsonArrayResponse.
 */
package com.syritor.interfaces.api;

import com.syritor.model.request.RequestDataBody;
import com.syritor.model.response.AddDocumentResponse;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.JsonObjectResponse;
import com.syritor.model.response.KYCByUser;
import com.syritor.model.response.KYCStatus;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface KYCServices {
    @GET("common/api/v1/kyc/status")
    Call<JsonObjectResponse<KYCStatus>> getKycStatus();

    @POST("common/api/v1/kyc")
    Call<JsonArrayResponse<AddDocumentResponse>> addDocument(@Body RequestDataBody body);

    @GET("common/api/v1/kyc")
    Call<JsonObjectResponse<KYCByUser>> getKycDoc();
}
