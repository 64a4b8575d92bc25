/*
 * Deletes a wallet on the server for a BaseResponseCallback view. deleteWallet reads the view's
 * context, does nothing when offline, and otherwise shows loading and sends the serialized
 * DeleteWalletRequest. Loading is cleared on every response, and on a failure when a view is
 * attached.
 */
package com.syritor.presenter;

import com.syritor.api.ApiCallHelper;
import com.syritor.api.RetrofitClient;
import com.syritor.callback.BaseResponseCallback;
import com.syritor.interfaces.api.WalletApiServices;
import com.syritor.model.request.DeleteWalletRequest;
import com.syritor.model.response.BaseResponse;
import com.syritor.util.Constants;
import com.syritor.util.SUtils;
import com.syritor.util.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WalletPresenter extends BasePresenter<BaseResponseCallback> {

    private WalletApiServices walletApi = RetrofitClient.getCachedApiService(WalletApiServices.class);

    public void deleteWallet(DeleteWalletRequest deleteWalletRequest) {
        if (Utils.isOnline(getView().getContext())) {
            getView().onLoading(true);
            ApiCallHelper.enqueueWithErrorHandling(walletApi.deleteWalletFromServer(SUtils.generateString(deleteWalletRequest)), new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    getView().onLoading(false);
                    if (response.body() != null) {
                        // A body passes only with HTTP 200 and isStatus() true; any other body
                        // shows a fixed generic message instead of the server's own message.
                        if (response.code() == 200 && response.body().isStatus()) {
                            String s = "Response" + response.body();
                            getView().onBaseResponse(response.body());
                        } else {
                            getView().onMessage("Something went wrong.");
                        }
                    } else if (response.errorBody() != null) {
                        // The error branch uses the GETBALANCE tag, not one specific to deletion,
                        // and sets it before onSessionExpired.
                        Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "GETBALANCE";
                        getView().onSessionExpired();
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    if (getView() != null) {
                        getView().onLoading(false);
                        // A network failure shows the fixed retry message, but only while a view
                        // is still attached.
                        getView().onMessage("Network error, please try again later!");
                    }
                }
            });
        }
    }
}
