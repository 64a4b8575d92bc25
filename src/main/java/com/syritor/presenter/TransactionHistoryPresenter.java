/*
 * Loads wallet transaction history for a TransactionCallback view in three ways: a paged, filtered
 * query, an initial query by coin type alone, and a refresh of the transaction list. Each call
 * builds a fresh WalletApiServices instance, returns silently when offline, and hands a successful
 * body to the view. A body counts as successful when its status equals Constants.STATUS_SUCCESS
 * and its code is 200. Other bodies show their message, or for the refresh call onEmpty. A missing
 * body with an error body sets the shared refresh-token tag and reports session expiry.
 */
package com.syritor.presenter;

import com.syritor.api.ApiCallHelper;
import com.syritor.api.RetrofitClient;
import com.syritor.callback.TransactionCallback;
import com.syritor.interfaces.api.WalletApiServices;
import com.syritor.model.request.TransactionHistoryReq;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.TransactionHistory;
import com.syritor.model.response.TransactionList;
import com.syritor.util.BaseUtil;
import com.syritor.util.Constants;
import com.syritor.util.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TransactionHistoryPresenter extends BasePresenter<TransactionCallback> {
    private String TAG = TransactionHistoryPresenter.class.getSimpleName();

    /**
     * Passes coin type, date range, limit, page number, search string and amount range as separate
     * arguments, in that order.
     */
    public void loadTransactionHistory(TransactionHistoryReq request) {
        String requestJson = "" + BaseUtil.jsonFromModel(request);
        if (!Utils.isOnline(getView().getContext()))
            return;
        // Loading is shown only for page 1, so later pages load without the indicator;
        // onLoading(false) still runs on every response and failure.
        if (request.getPageNo() == 1)
            getView().onLoading(true);

        ApiCallHelper.enqueueWithErrorHandling(RetrofitClient.getFreshApiService(WalletApiServices.class).getTransactionHistory(request.getCoinType(), request.getDateRange(), request.getLimit(), request.getPageNo(),request.getSearchString(),request.getAmountRange()), new Callback<JsonArrayResponse<TransactionHistory>>() {
            @Override
            public void onFailure(Call<JsonArrayResponse<TransactionHistory>> call, Throwable e) {
                if (getView() != null) {
                    getView().onLoading(false);
                    showError("Network error, please try again later!");

                }
            }

            @Override
            public void onResponse(Call<JsonArrayResponse<TransactionHistory>> call, Response<JsonArrayResponse<TransactionHistory>> response) {
                getView().onLoading(false);
                if (response.body() != null) {
                    // status is compared with ==, so it must match the STATUS_SUCCESS constant
                    // exactly, alongside a body code of 200.
                    if (response.body().status == Constants.STATUS_SUCCESS && response.body().code == 200) {
                        getView().onTransactionHistory(response);
                        String listJson = "" + BaseUtil.jsonFromModel(response.body().list);
                    } else {
                        showError(response.body().message);
                    }
                } else if (response.errorBody() != null) {
                    // session expired error
                    Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "TRANSACTION_HISTORY";
                    getView().onSessionExpired();
                }
            }
        });
    }
    /**
     * Same handling as loadTransactionHistory, but only the coin type reaches the server; the page
     * number only decides whether loading is shown, and the other filters are not sent.
     */
    public void loadInitialTransactionHistory(TransactionHistoryReq request) {
        String requestJson = "" + BaseUtil.jsonFromModel(request);
        if (!Utils.isOnline(getView().getContext()))
            return;
        if (request.getPageNo() == 1)
            getView().onLoading(true);

        ApiCallHelper.enqueueWithErrorHandling(RetrofitClient.getFreshApiService(WalletApiServices.class).getTransactionHistoryInitial(request.getCoinType()), new Callback<JsonArrayResponse<TransactionHistory>>() {
            @Override
            public void onFailure(Call<JsonArrayResponse<TransactionHistory>> call, Throwable e) {
                if (getView() != null) {
                    getView().onLoading(false);
                    showError("Network error, please try again later!");

                }
            }

            @Override
            public void onResponse(Call<JsonArrayResponse<TransactionHistory>> call, Response<JsonArrayResponse<TransactionHistory>> response) {
                getView().onLoading(false);
                if (response.body() != null) {
                    if (response.body().status == Constants.STATUS_SUCCESS && response.body().code == 200) {
                        getView().onTransactionHistory(response);
                        String listJson = "" + BaseUtil.jsonFromModel(response.body().list);
                    } else {
                        showError(response.body().message);
                    }
                } else if (response.errorBody() != null) {
                    // session expired error
                    Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "TRANSACTION_HISTORY";
                    getView().onSessionExpired();
                }
            }
        });
    }

    /**
     * Refreshes the list for one coin type. Loading is always shown, and a failure or an
     * unsuccessful body leads to onEmpty instead of an error message.
     */
    public void refreshTransactions(String coinType) {
        if (!Utils.isOnline(getView().getContext()))
            return;
        getView().onLoading(true);
        ApiCallHelper.enqueueWithErrorHandling(RetrofitClient.getFreshApiService(WalletApiServices.class).getTransactionRefresh(coinType), new Callback<JsonArrayResponse<TransactionList>>() {
            @Override
            public void onFailure(Call<JsonArrayResponse<TransactionList>> call, Throwable e) {
                if (getView() != null) {
                    getView().onLoading(false);
                    getView().onEmpty();
                }
            }

            @Override
            public void onResponse(Call<JsonArrayResponse<TransactionList>> call, Response<JsonArrayResponse<TransactionList>> response) {
                getView().onLoading(false);
                // A 304 reply skips the success branch even when it has a body; it then reaches
                // the expiry branch only if an error body is present, and otherwise nothing
                // further happens.
                if (response.body() != null && response.code() != 304) {
                    if (response.body().status == Constants.STATUS_SUCCESS && response.body().code == 200) {
                        getView().onTransactionList(response);
                    } else {
                        getView().onEmpty();
                    }
                } else if (response.errorBody() != null) {
                    // onEmpty runs before the expiry callback, so the list is emptied before the
                    // view reacts to the expired session.
                    getView().onEmpty();
                    // session expired error
                    Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "REFRESHTRANSACTION";
                    getView().onSessionExpired();
                }
            }
        });
    }
}
