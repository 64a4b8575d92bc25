/*
 * Shared base contract for presenter-to-UI callbacks: session expiry, text messages, loading
 * state, the hosting Activity and token refresh results.
 */
package com.syritor.callback;

import android.app.Activity;

import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.RefreshTokenResponse;

import retrofit2.Response;

public interface BaseCallback {

    void onSessionExpired();

    void onMessage(String message);

    void onLoading(boolean isLoading);

    Activity getContext();

    void onTokenRefreshed(Response<JsonArrayResponse<RefreshTokenResponse>> response);

}
