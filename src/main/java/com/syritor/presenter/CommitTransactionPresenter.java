/*
 * Submits a wallet transaction for a SendCoinCallback view and turns the reply into either
 * onSendCoin or a user-readable message. Success needs HTTP status 200 and a true body status.
 * Known error fragments in the body message are swapped for localized strings. A missing body with
 * an error body is treated as session expiry.
 */
package com.syritor.presenter;

import android.text.TextUtils;

import com.syritor.R;
import com.syritor.api.ApiCallHelper;
import com.syritor.api.RetrofitClient;
import com.syritor.callback.SendCoinCallback;
import com.syritor.interfaces.api.WalletApiServices;
import com.syritor.model.request.CommitTransactionReq;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.SendCoinResponse;
import com.syritor.util.Constants;
import com.syritor.util.SUtils;
import com.syritor.util.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommitTransactionPresenter extends BasePresenter<SendCoinCallback> {
    /**
     * Taken from RetrofitClient's cached services rather than built fresh per call.
     */
    WalletApiServices walletApi = RetrofitClient.getCachedApiService(WalletApiServices.class);

    public void commitTransaction(CommitTransactionReq request) {
        if (!Utils.isOnline(getView().getContext()))
            return;
        getView().onLoading(true);
        ApiCallHelper.enqueueWithErrorHandling(walletApi.commitTransaction(SUtils.generateString(request)), new Callback<JsonArrayResponse<SendCoinResponse>>() {
            @Override
            public void onFailure(Call<JsonArrayResponse<SendCoinResponse>> call, Throwable t) {
                if (getView() != null) {
                    getView().onLoading(false);
                    getView().onMessage("Network error, please try again later!");

                }
            }

            @Override
            public void onResponse(Call<JsonArrayResponse<SendCoinResponse>> call, Response<JsonArrayResponse<SendCoinResponse>> response) {
                getView().onLoading(false);
                try {
                    if (response.body() != null) {
                        // Tests the HTTP status code, not the body's code field that the auth
                        // calls check.
                        if (response.code() == 200 && response.body().status) {
                            getView().onSendCoin(response);
                        } else {
                            String message = response.body().getMessage();
                            // The substring checks run in order on the current text, so the second
                            // test sees the first replacement; a null message throws here, and the
                            // catch shows the generic text.
                            if (message.contains("bad-txns-in-belowout")) {
                                if (getView() != null)
                                    message = getView().getContext().getString(R.string.another_transation_inprogress);
                            }
                            if (message.contains("dust")) {
                                if (getView() != null)
                                    message = getView().getContext().getString(R.string.dust_fee_error);
                            }
                            // An empty message, including an empty localized string, falls back to
                            // the generic text.
                            getView().onMessage(TextUtils.isEmpty(message) ? "Something went wrong." : message);
                        }
                    } else if (response.errorBody() != null) {
                        // session expired error
                        Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "COMMITTRANSACTION";
                        getView().onSessionExpired();
                    }
                } catch (Exception e) {
                    // Any exception while routing the response, such as a null message, is
                    // replaced by the generic text instead of being printed.
                    getView().onMessage("Something went wrong.");
                }
            }
        });
    }

}
