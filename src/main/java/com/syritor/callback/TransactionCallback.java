/*
 * BaseCallback variant for transaction data. Lists and history come as full Retrofit Responses,
 * and onEmpty is a separate signal for having no entries.
 */
package com.syritor.callback;

import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.TransactionHistory;
import com.syritor.model.response.TransactionList;

import retrofit2.Response;

public interface TransactionCallback extends BaseCallback {

    void onTransactionList(Response<JsonArrayResponse<TransactionList>> response);

    void onTransactionHistory(Response<JsonArrayResponse<TransactionHistory>> response);
    void onEmpty();
}
