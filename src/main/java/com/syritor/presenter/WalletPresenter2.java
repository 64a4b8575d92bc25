/*
 * Creates wallet coin addresses and loads balances for a WalletInfoCallback view, and after a
 * balance load it creates any addresses the server reports as missing. loadBalances asks for all
 * balances, passes the reply to onBalances, then scans the list for an ADDRESS_CHECKER entry. That
 * entry's three status flags decide between one createAddress call for all coins and one call per
 * missing coin. createAddress sends the coin type with the wallet password held by BaseApp and
 * reports the result through onWalletAddress. Both requests use the cached walletApi, drive the
 * view's loading state, and treat an error body as an expired session.
 */
package com.syritor.presenter;

import com.syritor.BaseApp;
import com.syritor.api.ApiCallHelper;
import com.syritor.api.RetrofitClient;
import com.syritor.callback.WalletInfoCallback;
import com.syritor.interfaces.api.WalletApiServices;
import com.syritor.model.request.CreateAddressRequest;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.WalletAddress;
import com.syritor.model.response.WalletBalances;
import com.syritor.util.Constants;
import com.syritor.util.SUtils;
import com.syritor.util.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WalletPresenter2 extends BasePresenter<WalletInfoCallback> {

    /**
     * The cached service that both requests use.
     */
    private WalletApiServices walletApi;
    private WalletApiServices walletApiAlt;

    public WalletPresenter2() {

        walletApi = RetrofitClient.getCachedApiService(WalletApiServices.class);
        walletApiAlt = RetrofitClient.createServiceWithCache(WalletApiServices.class);

    }

    /**
     * getView() is dereferenced for the connectivity check, so a view must be attached when this
     * is called; the callbacks, by contrast, test for a detached view first. A 200 or 201 reply
     * counts only when the body's status flag is true, and otherwise the HTTP reason phrase is
     * shown.
     */
    public void createAddress(String coinType, String walletPwd) {
        if (Utils.isOnline(getView().getContext())) {

            getView().onLoading(true);
            CreateAddressRequest request = new CreateAddressRequest();
            request.setCoinType(coinType);
            request.setPassword(walletPwd);

            ApiCallHelper.enqueueWithErrorHandling(
                    walletApi.createAddresses(
                            SUtils.generateString(request)
                    ),
                    new Callback<JsonArrayResponse<WalletAddress>>() {

                        @Override
                        public void onFailure(Call<JsonArrayResponse<WalletAddress>> call, Throwable t) {

                            if (getView() != null) {
                                getView().onLoading(false);
                                getView().onMessage("Network error, please try again later!");
                            }
                        }

                        @Override
                        public void onResponse(Call<JsonArrayResponse<WalletAddress>> call, Response<JsonArrayResponse<WalletAddress>> response) {

                            if (getView() == null) {
                                return;
                            }
                            getView().onLoading(false);
                            if (response.body() != null) {

                                if (response.code() == 201 && response.body().status) {
                                    getView().onWalletAddress(response.body());
                                } else if(response.code() == 200 && response.body().status){
                                    getView().onWalletAddress(response.body());
                                }else {

                                    showError(response.message());
                                }
                            } else if (response.errorBody() != null) {
                                Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "CREATEADDRESS";
                                getView().onSessionExpired();
                            }
                        }
                    });
        }
    }


    /**
     * Requests balances for Constants.ALL. Only a 200 reply whose body status is true is passed
     * on, and onBalances is called before the address scan, so the view has the balances before
     * any creation request starts.
     */
    public void loadBalances() {
        if (Utils.isOnline(getView().getContext())) {

            getView().onLoading(true);


            ApiCallHelper.enqueueWithErrorHandling(
                    walletApi.getAllBalances(
                            Constants.ALL
                    ),
                    new Callback<JsonArrayResponse<WalletBalances>>() {

                        @Override
                        public void onFailure(Call<JsonArrayResponse<WalletBalances>> call, Throwable t) {

                            if (getView() != null) {
                                getView().onLoading(false);
                                getView().onMessage("Network error, please try again later!");
                            }
                        }

                        @Override
                        public void onResponse(Call<JsonArrayResponse<WalletBalances>> call, Response<JsonArrayResponse<WalletBalances>> response) {

                            getView().onLoading(false);
                            if (response.body() != null) {

                                if (response.code() == 200 && response.body().status) {
                                    getView().onBalances(response);

                                    if (response.body().list != null) {
                                        for (int pos = 0; pos < response.body().list.size(); pos++) {
                                            // The ADDRESS_CHECKER entry tells which coin addresses still have to be created
                                            if (response.body().list.get(pos).getCoinType().equals("ADDRESS_CHECKER")) {

                                                // When all three flags are false, a single request
                                                // for Constants.ALL takes the place of the per-coin
                                                // calls, and the return ends onResponse so later
                                                // entries are not scanned. For example, flags false,
                                                // false, false send one ALL request, while flags
                                                // true, false, false send separate ETH and GLAM
                                                // requests.
                                                if (!response.body().list.get(pos).getBtcStatus()
                                                        && !response.body().list.get(pos).getEthStatus()
                                                        && !response.body().list.get(pos).getGlamStatus()) {
                                                    createAddress(Constants.ALL,  BaseApp.getInstance().getWalletPassword());
                                                    return;
                                                } else {
                                                    // Each missing coin gets its own createAddress call,
                                                    // and each call switches loading on and off by
                                                    // itself, so the view can see loading turned off
                                                    // while another request is still pending. The loop
                                                    // then goes on to any later entries.
                                                    if (!response.body().list.get(pos).getBtcStatus()) {
                                                        createAddress("BTC", BaseApp.getInstance().getWalletPassword());
                                                    }
                                                    if (!response.body().list.get(pos).getEthStatus()) {
                                                        createAddress("ETH", BaseApp.getInstance().getWalletPassword());
                                                    }
                                                    if (!response.body().list.get(pos).getGlamStatus()) {
                                                        createAddress("GLAM", BaseApp.getInstance().getWalletPassword());
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {

                                    // A 2xx reply other than 200, or one whose status is false,
                                    // gets this fixed text through onMessage rather than through
                                    // showError.
                                    getView().onMessage("Something went wrong.");
                                }
                            } else if (response.errorBody() != null) {
                                Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "GETBALANCE";
                                getView().onSessionExpired();
                            }
                        }
                    });
        }
    }
}
