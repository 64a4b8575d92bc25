/*
 * Callback contract for wallet setup and sending. Most results arrive as full Retrofit Responses
 * wrapping a JsonArrayResponse. Errors come as plain strings through onError, and chat users come
 * as an already-built list from local data types.
 */
package com.syritor.callback;

import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.MnemonicResponse;
import com.syritor.model.response.NetworkFeeResponse;
import com.syritor.model.response.UserModel;
import com.syritor.model.response.VerifyEstimationRes;
import com.syritor.model.response.VerifyWalletResponse;

import java.util.ArrayList;

import retrofit2.Response;

public interface WalletCallback extends BaseCallback {
    void onError(String error);

    void onUsers(Response<JsonArrayResponse<UserModel>> response);

    /**
     * Unlike the other responses here, this body is a VerifyWalletResponse directly, not wrapped
     * in JsonArrayResponse.
     */
    void onVerifyWallet(Response<VerifyWalletResponse> response);

    void onVerifyEstimation(Response<JsonArrayResponse<VerifyEstimationRes>> mResponse);

    void onNetworkFee(Response<JsonArrayResponse<NetworkFeeResponse>> response);

    void onMnemonicList(Response<JsonArrayResponse<MnemonicResponse>> response);

    void onMnemonics(Response<JsonArrayResponse<MnemonicResponse>> response);

    /**
     * Carries no data. It only signals that a step has finished.
     */
    void onDone();

    void onChatUsers(ArrayList<ChatDBUser> users);
}
