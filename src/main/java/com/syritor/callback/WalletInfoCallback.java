/*
 * BaseCallback variant for wallet info. The address arrives as an unwrapped body, while balances
 * come with their full Retrofit Response.
 */
package com.syritor.callback;

import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.WalletAddress;
import com.syritor.model.response.WalletBalances;

import retrofit2.Response;

public interface WalletInfoCallback extends BaseCallback {
    void onWalletAddress(JsonArrayResponse<WalletAddress> response);

    void onBalances(Response<JsonArrayResponse<WalletBalances>> response);
}
