/*
 * Callback contract for login, user, PIN and OTP flows. Each server result arrives as a full
 * Retrofit Response wrapping a JsonArrayResponse, and separate method pairs such as onPinVerify
 * and onPinVerifyAlt let one implementer tell concurrent requests apart. The BaseCallback methods
 * cover session, loading and messages.
 */
package com.syritor.callback;

import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.PinVerfiyResponse;
import com.syritor.model.response.SecureOtpMainResponse;
import com.syritor.model.response.UserModel;

import retrofit2.Response;

public interface AuthCallback extends BaseCallback {
    void onUsersLoaded(Response<JsonArrayResponse<UserModel>> response);
    void onUsersUpdated(Response<JsonArrayResponse<UserModel>> response);
    void onPinVerify(Response<JsonArrayResponse<PinVerfiyResponse>> response);
    void onPinVerifyUpdated(Response<JsonArrayResponse<PinVerfiyResponse>> response);
    void onSecureOtp(Response<JsonArrayResponse<SecureOtpMainResponse>> response);
    void onSecureOtpAlt(Response<JsonArrayResponse<SecureOtpMainResponse>> response);
    void onUserFetched(Response<JsonArrayResponse<UserModel>> response);
    void onPinVerifyAlt(Response<JsonArrayResponse<PinVerfiyResponse>> response);
    /**
     * Signals the end of a flow and carries no data, unlike the response-bearing methods above.
     */
    void onComplete();
    /**
     * The OTP send limit is reached. Delivers the wait time as a bare string with no response
     * around it.
     */
    void onOtpLimitReached(String message);
}
