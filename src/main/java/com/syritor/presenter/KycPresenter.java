/*
 * Runs the KYC document requests for a KycCallback view: adding a document and fetching the user's
 * KYC record. Each method reads the view's context to check connectivity and does nothing when
 * offline. Otherwise it shows loading and clears it on any response or failure. A body reaches the
 * view only with the expected HTTP code, 201 for an add and 200 for a fetch. An error body stores
 * a tag naming the call in Constants.REFRESH_AUTHTOKEN_CALLBACK_API and then reports session
 * expiry.
 */
package com.syritor.presenter;

import com.syritor.api.ApiCallHelper;
import com.syritor.api.RetrofitClient;
import com.syritor.callback.KycCallback;
import com.syritor.interfaces.api.KYCServices;
import com.syritor.model.request.AddDocument;
import com.syritor.model.response.AddDocumentResponse;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.JsonObjectResponse;
import com.syritor.model.response.KYCByUser;
import com.syritor.util.Constants;
import com.syritor.util.SUtils;
import com.syritor.util.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class KycPresenter extends BasePresenter<KycCallback> {

    private KYCServices kycApi = RetrofitClient.getApiService(KYCServices.class);

    public void addDocument(AddDocument addDocument) {
        // A view must be attached before this call, because its context is read with no null
        // check.
        if (Utils.isOnline(getView().getContext())) {
            getView().onLoading(true);
            ApiCallHelper.enqueueWithErrorHandling(kycApi.addDocument(SUtils.generateString(addDocument)), new Callback<JsonArrayResponse<AddDocumentResponse>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<AddDocumentResponse>> call, Response<JsonArrayResponse<AddDocumentResponse>> response) {
                    getView().onLoading(false);
                    if (response.body() != null) {
                        // A body that comes with any code other than 201 is dropped; the view sees
                        // only that loading has stopped.
                        if (response.code() == 201) {
                            getView().onDocuments(response);
                        }
                    } else if (response.errorBody() != null) {
                        // The tag is set before onSessionExpired so that it is already in place
                        // when the view handles the expiry.
                        Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "KYC_SUBMITDOCS";
                        getView().onSessionExpired();
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<AddDocumentResponse>> call, Throwable t) {
                    // A network failure only clears loading; no message is shown.
                    getView().onLoading(false);
                }
            });
        }
    }


    /**
     * Sends no request body. A 200 response with a body goes to onKyc; an error body is tagged
     * KYC_GETDOCS.
     */
    public void getKycDocs() {
        if (Utils.isOnline(getView().getContext())) {
            getView().onLoading(true);
            ApiCallHelper.enqueueWithErrorHandling(kycApi.getKycDoc(), new Callback<JsonObjectResponse<KYCByUser>>() {
                @Override
                public void onResponse(Call<JsonObjectResponse<KYCByUser>> call, Response<JsonObjectResponse<KYCByUser>> response) {
                    getView().onLoading(false);
                    if (response.body() != null) {
                        // A body that comes with any code other than 200 is dropped without a
                        // message.
                        if (response.code() == 200) {
                            getView().onKyc(response);
                        }
                    } else if (response.errorBody() != null) {
                        Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "KYC_GETDOCS";
                        getView().onSessionExpired();
                    }
                }

                @Override
                public void onFailure(Call<JsonObjectResponse<KYCByUser>> call, Throwable t) {
                    // As in addDocument, a failure only clears the loading state.
                    getView().onLoading(false);
                }
            });
        }
    }

}
