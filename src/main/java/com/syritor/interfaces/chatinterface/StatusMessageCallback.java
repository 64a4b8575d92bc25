/*
 * Reports the four status-message calls of ChatApiService (list, add, update and delete), plus an
 * error string. Each success method gets the full Retrofit Response, so status codes stay visible,
 * and all four share the type JsonArrayResponse<StatusMessageResponseModel>.
 */
package com.syritor.interfaces.chatinterface;

import com.syritor.callback.BaseCallback;
import com.syritor.model.chatmodel.api_responsemodel.StatusMessageResponseModel;
import com.syritor.model.response.JsonArrayResponse;

import retrofit2.Response;

public interface StatusMessageCallback extends BaseCallback {

    void onStatusMessagesLoaded(Response<JsonArrayResponse<StatusMessageResponseModel>> response);

    void onStatusMessageAdded(Response<JsonArrayResponse<StatusMessageResponseModel>> response);

    void onStatusMessageUpdated(Response<JsonArrayResponse<StatusMessageResponseModel>> response);

    void onStatusMessageDeleted(Response<JsonArrayResponse<StatusMessageResponseModel>> response);

    void onStatusMessageError(String error);
}
