/*
 * Declares the Retrofit calls for wallet balances, mnemonic backup, PIN changes, addresses, fees,
 * sending coins, transaction history and price charts. Paths that start with a slash resolve from
 * the host root, while getBTCBalance and getConfig have no leading slash and resolve under the
 * base URL's path. Most responses come in JsonArrayResponse or JsonObjectResponse wrappers.
 * getBTCBalance, deleteWalletFromServer, syncBtc and verifyWalletAddress read their own response
 * types instead.
 */
package com.syritor.interfaces.api;

import com.syritor.model.request.BtcAmount;
import com.syritor.model.request.RequestDataBody;
import com.syritor.model.response.BaseResponse;
import com.syritor.model.response.BitcoinDataResponse;
import com.syritor.model.response.ChartDataResponse;
import com.syritor.model.response.ConfigResponse;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.JsonObjectResponse;
import com.syritor.model.response.MnemonicResponse;
import com.syritor.model.response.NetworkFeeResponse;
import com.syritor.model.response.SendCoinResponse;
import com.syritor.model.response.SyncDatabaseResponse;
import com.syritor.model.response.TransactionHistory;
import com.syritor.model.response.TransactionList;
import com.syritor.model.response.UserModel;
import com.syritor.model.response.VerifyEstimationRes;
import com.syritor.model.response.VerifyWalletResponse;
import com.syritor.model.response.WalletAddress;
import com.syritor.model.response.WalletBalances;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface WalletApiServices {
    /**
     * Both path segments are filled from the arguments and URL-encoded. For example, type "main"
     * and address "abc" give main/addrs/abc/balance under the base URL path.
     */
    @GET("{type}/addrs/{address}/balance")
    Call<BitcoinDataResponse> getBTCBalance(@Path("type") String type, @Path("address") String address);

    @GET("/wallet/api/v1/wallet/sync")
    Call<JsonArrayResponse<WalletBalances>> getCoinBalances(@Query("coinType") String coin);

    /**
     * Every filter is a query parameter. Retrofit leaves out a String parameter passed as null,
     * while limit and pageNo are primitive ints and are always sent.
     */
    @GET("/wallet/api/v1/transaction/history")
    Call<JsonArrayResponse<TransactionHistory>> getTransactionHistory(@Query("coinType") String coin,
                                                                      @Query("dateRange") String date,
                                                                      @Query("limit") int limit,
                                                                      @Query("pageNo") int pageNo,
                                                                      @Query("searchString") String search,
                                                                      @Query("amountRange") String amount);

    /**
     * Uses the same history endpoint as getTransactionHistory, but sends only coinType. No date,
     * paging, search or amount parameters appear in the query.
     */
    @GET("/wallet/api/v1/transaction/history")
    Call<JsonArrayResponse<TransactionHistory>> getTransactionHistoryInitial(@Query("coinType") String coin);

    /**
     * Fetches one transaction's status by its id; for example, id "42" requests
     * /wallet/api/v1/transaction/status/42.
     */
    @GET("/wallet/api/v1/transaction/status/{transactionId}")
    Call<JsonArrayResponse<TransactionList>> getTransactionRefresh(@Path("transactionId") String transactionId);

    @GET("/wallet/api/v1/wallet/balance")
    Call<JsonArrayResponse<WalletBalances>> getAllBalances(@Query("coinType") String coin);

    @GET("/wallet/api/v1/wallet/generate-mnemonic")
    Call<JsonArrayResponse<MnemonicResponse>> getmnemoniclist();

    @POST("/wallet/api/v1/wallet/save-mnemonic")
    Call<JsonArrayResponse<MnemonicResponse>> saveMnemonic(@Body RequestDataBody body);

    @POST("/wallet/api/v1/wallet/check-mnemonic")
    Call<JsonArrayResponse<MnemonicResponse>> checkMnemonic(@Body RequestDataBody body);

    /**
     * Unlike the calls around it, the reply is read as a plain BaseResponse with no wrapper.
     */
    @POST("/wallet/api/v1/wallet/delete-wallet")
    Call<BaseResponse> deleteWalletFromServer(@Body RequestDataBody body);

    @POST("/wallet/api/v1/wallet/reset-pin")
    Call<JsonArrayResponse<UserModel>> resetPin(@Body RequestDataBody body);

    @POST("/wallet/api/v1/wallet/change-pin")
    Call<JsonArrayResponse<UserModel>> changePin(@Body RequestDataBody body);

    @POST("/wallet/api/v1/wallet/address")
    Call<JsonArrayResponse<WalletAddress>> createAddresses(@Body RequestDataBody body);

    @POST("/wallet/api/v1/transaction/get-network-fees")
    Call<JsonArrayResponse<NetworkFeeResponse>> getNetworkFee(@Body RequestDataBody body);

    @POST("/wallet/api/v1/transaction/estimate-gas")
    Call<JsonArrayResponse<VerifyEstimationRes>> verifyEstimation(@Body RequestDataBody body);

    /**
     * This is the only call here that posts a BtcAmount body instead of a RequestDataBody.
     */
    @POST("/wallet/api/v1/wallet/sync-btc-balance")
    Call<SyncDatabaseResponse> syncBtc(@Body BtcAmount btcAmount);

    @POST("/wallet/api/v1/transaction/send")
    Call<JsonArrayResponse<SendCoinResponse>> commitTransaction(@Body RequestDataBody body);

    /**
     * Reads a VerifyWalletResponse directly rather than a wrapped payload.
     */
    @POST("/wallet/api/v1/transaction/verifyWallet")
    Call<VerifyWalletResponse> verifyWalletAddress(@Body RequestDataBody body);

    @GET("common/api/v1/config/configs")
    Call<JsonArrayResponse<ConfigResponse>> getConfig();

    /**
     * The graph query uses the parameter names coin and date, unlike the coinType name used by the
     * balance and history calls.
     */
    @GET("/wallet/api/v1/graph")
    Call<JsonObjectResponse<ChartDataResponse>> getChartData(@Query("coin") String coin,
                                                             @Query("date") String date);
}
