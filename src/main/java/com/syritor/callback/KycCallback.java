/*
 * BaseCallback variant for identity checks. The user's KYC record comes as a single JSON object,
 * and the uploaded documents come as an array.
 */
package com.syritor.callback;

import com.syritor.model.response.AddDocumentResponse;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.JsonObjectResponse;
import com.syritor.model.response.KYCByUser;

import retrofit2.Response;

public interface KycCallback extends BaseCallback{
    void onKyc(Response<JsonObjectResponse<KYCByUser>> response);
    void onDocuments(Response<JsonArrayResponse<AddDocumentResponse>> response);

}
