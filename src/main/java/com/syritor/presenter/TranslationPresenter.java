/*
 * Requests a translation for a TranslationCallback view and reports either the first result or an
 * error text. translate does nothing without an attached view. Otherwise it wraps the message id
 * and language code in a one-item request list and enqueues it directly, without ApiCallHelper.
 */
package com.syritor.presenter;

import com.syritor.api.RetrofitClient;
import com.syritor.interfaces.api.LanguageTranslation;
import com.syritor.interfaces.chatinterface.TranslationCallback;
import com.syritor.model.chatmodel.api_requestmodel.TranslationRequest;
import com.syritor.model.chatmodel.api_responsemodel.TranslationResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TranslationPresenter extends BasePresenter<TranslationCallback> {
    LanguageTranslation translationApi = RetrofitClient.getApiService(LanguageTranslation.class);


    public TranslationPresenter() {

    }


    public void translate(String message, String code) {

        if (getView() != null) {
            getView().onLoading(true);
            TranslationRequest translationRequest = new TranslationRequest();
            // The message argument is parsed as an int id, so it must hold a decimal integer or
            // parseInt throws NumberFormatException before any request is sent.
            translationRequest.setId(Integer.parseInt(message));
            translationRequest.setSrc(code);

            ArrayList<TranslationRequest> list = new ArrayList<>();
            list.add(translationRequest);
            // The reply is a list of lists, and only the first element of its first inner list is
            // used.
            Call<List<List<TranslationResponse>>> call = translationApi.translateToLanguage(list);
            call.enqueue(new Callback<List<List<TranslationResponse>>>() {
                @Override
                public void onFailure(Call<List<List<TranslationResponse>>> call, Throwable t) {
                    if (getView() == null) {
                        return;
                    }
                    // The error is reported before loading is cleared; onResponse does these in
                    // the reverse order.
                    getView().onTranslationError(t.getLocalizedMessage());
                    getView().onLoading(false);
                }

                @Override
                public void onResponse(Call<List<List<TranslationResponse>>> call, Response<List<List<TranslationResponse>>> response) {
                    if (getView() == null) {
                        return;
                    }
                    getView().onLoading(false);
                    if (response.body() != null) {
                        if (response.code() == 200) {
                            // Needs a non-empty outer list whose first inner list is also
                            // non-empty.
                            getView().onTranslationLoaded(response.body().get(0).get(0));
                            String logText = "onResponse: " + response.body().get(0).get(0).toString();
                        } else {
                            // A non-200 reply with a body sends the same generic text to both
                            // onTranslationError and onMessage.
                            getView().onTranslationError("Something went wrong.");
                            getView().onMessage("Something went wrong.");
                        }
                    } else if (response.errorBody() != null) {
                        // An error body gives the view the text Retry; a null body with no error
                        // body produces no callback beyond clearing loading.
                        getView().onTranslationError("Retry");

                    }
                }
            });
        }
    }


}
