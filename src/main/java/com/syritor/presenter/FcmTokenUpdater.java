/*
 * Sends the device's FCM token to the server and, once the server accepts it, stores it locally
 * and notifies observers of the contact-selection refresh URI. When an error body parses to code
 * 601, the session is refreshed and the same token is then sent again. Any other outcome except an
 * error body sends the token again at once from a new FcmTokenUpdater. pendingFcmToken carries the
 * token into refreshSession, which runs on the same instance that set it.
 */
package com.syritor.presenter;

import android.net.Uri;

import com.syritor.BaseApp;
import com.syritor.api.RetrofitClient;
import com.syritor.interfaces.api.AuthApiService;
import com.syritor.model.repository.DataRepository;
import com.syritor.model.request.FCMIDRequest;
import com.syritor.model.request.RefreshToken;
import com.syritor.model.response.ErrorParser;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.RefreshTokenResponse;
import com.syritor.model.response.UserModel;
import com.syritor.ui.activities.chatmodule.ChatBaseActivity;
import com.syritor.util.AppPref;
import com.syritor.util.SUtils;
import com.google.gson.Gson;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FcmTokenUpdater {

    private String pendingFcmToken;

    public void updateFcmToken(String fcmToken) {
        // Kept on the instance so that refreshSession, which cannot see this method's parameter,
        // can resend the same token.
        pendingFcmToken = fcmToken;
        FCMIDRequest fcmidRequest = new FCMIDRequest();
        fcmidRequest.setDeviceFCMId(fcmToken);
        RetrofitClient.getFreshApiService(AuthApiService.class).refreshFcmId(SUtils.generateString(fcmidRequest)).enqueue(new Callback<JsonArrayResponse<UserModel>>() {
            @Override
            public void onResponse(Call<JsonArrayResponse<UserModel>> call, Response<JsonArrayResponse<UserModel>> response) {
                if (response.body() != null && response.body().status) {
                    // The token is stored only after the server confirms it, so AppPref holds the
                    // last token the server accepted.
                    AppPref.setFCMToken(fcmToken);
                    // Notifies content observers of a child path of the contact-selection refresh
                    // URI once the update has succeeded.
                    BaseApp.getAppContext().getContentResolver().notifyChange(Uri.withAppendedPath(ChatBaseActivity.CONTACT_SELECTION_REFRESH_URI, "contact_refresh#"), null);

                } else if(response.errorBody() != null){
                    try {
                        // string() consumes the error body. A parsed code of 601 starts a session
                        // refresh; any other code ends the attempt with no retry and no stored
                        // token.
                        if (new Gson().fromJson(response.errorBody().string(), ErrorParser.class).getCode() == 601) {
                            refreshSession();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else{
                    // Reached when the body is present with a false status, or when there is
                    // neither a body nor an error body; the same token is sent again from a new
                    // instance.
                    new FcmTokenUpdater().updateFcmToken(fcmToken);
                }
            }

            @Override
            public void onFailure(Call<JsonArrayResponse<UserModel>> call, Throwable t) {
                // A transport failure also resends the same token from a new instance.
                new FcmTokenUpdater().updateFcmToken(fcmToken);
            }
        });
    }

    /**
     * Same refresh request as TokenRefreshPresenter, but with no view. The new tokens are stored
     * as the screens store theirs; a failed or non-200 refresh ends the chain.
     */
    private void refreshSession() {
        AuthApiService authApiService = RetrofitClient.getFreshApiService(AuthApiService.class);
        RefreshToken refreshToken = new RefreshToken();
        // AppPref.getUser() must return a user here, because getUserId is called on its result
        // directly.
        refreshToken.setUserId(AppPref.getUser().getUserId());
        refreshToken.setRefreshToken(AppPref.getRefreshToken());
        authApiService.refreshToken(SUtils.generateString(refreshToken)).enqueue(new Callback<JsonArrayResponse<RefreshTokenResponse>>() {
            @Override
            public void onResponse(Call<JsonArrayResponse<RefreshTokenResponse>> call, Response<JsonArrayResponse<RefreshTokenResponse>> response) {
                if (response.code() == 200 && response.body() != null) {
                    // The new tokens are stored first, so the FCM request that follows is sent
                    // with the refreshed session.
                    DataRepository.storeToken(response);
                    // This resends the token that just failed. The failed token is not stored yet,
                    // because setFCMToken runs only on success.
                    new FcmTokenUpdater().updateFcmToken(pendingFcmToken);
                }
            }

            @Override
            public void onFailure(Call<JsonArrayResponse<RefreshTokenResponse>> call, Throwable t) {
                String s = "onFailure: " + t.getLocalizedMessage();
            }
        });
    }
}
