/*
 * Exchanges the stored refresh token for new tokens on behalf of the attached view. The request
 * carries the current user's id and refresh token from AppPref. On HTTP 200 with a body, the view
 * gets the response through onTokenRefreshed, and then the stored FCM token is sent again through
 * a new FcmTokenUpdater. Any other response shows the HTTP reason phrase, and a network failure
 * shows a fixed message, both through showError.
 */
package com.syritor.presenter;

import com.syritor.api.RetrofitClient;
import com.syritor.callback.BaseCallback;
import com.syritor.interfaces.api.AuthApiService;
import com.syritor.model.request.RefreshToken;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.RefreshTokenResponse;
import com.syritor.util.AppPref;
import com.syritor.util.SUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TokenRefreshPresenter extends BasePresenter<BaseCallback> {

    public void refreshToken() {
        AuthApiService authApiService = RetrofitClient.getFreshApiService(AuthApiService.class);
        RefreshToken refreshToken = new RefreshToken();
        refreshToken.setUserId(AppPref.getUser().getUserId());
        refreshToken.setRefreshToken(AppPref.getRefreshToken());
        authApiService.refreshToken(SUtils.generateString(refreshToken)).enqueue(new Callback<JsonArrayResponse<RefreshTokenResponse>>() {
            @Override
            public void onResponse(Call<JsonArrayResponse<RefreshTokenResponse>> call, Response<JsonArrayResponse<RefreshTokenResponse>> response) {
                if (response.code() == 200 && response.body() != null) {
                    getView().onTokenRefreshed(response);
                    // This runs after onTokenRefreshed, so the FCM update follows the view's
                    // handling of the new tokens.
                    new FcmTokenUpdater().updateFcmToken(AppPref.getFCMToken());
                } else {
                    showError(response.message());
                }
            }

            @Override
            public void onFailure(Call<JsonArrayResponse<RefreshTokenResponse>> call, Throwable t) {
                showError("Network error, please try again later!");

            }
        });
    }
}
