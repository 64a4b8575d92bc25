/*
 * BaseCallback variant that receives the full Retrofit Response for a coin send.
 */
package com.syritor.callback;

import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.SendCoinResponse;

import retrofit2.Response;

public interface SendCoinCallback extends BaseCallback {
    void onSendCoin(Response<JsonArrayResponse<SendCoinResponse>> response);
}
