/*
 * Declares the Retrofit calls for sign-up, login, OTP, PIN, token refresh and account settings. A
 * Retrofit instance turns each method into a Call, which the caller runs once or clones to run
 * again. Paths have no leading slash, so they resolve under the base URL's path. Most calls post a
 * shared RequestDataBody, and every call returns a JsonArrayResponse wrapper.
 */
package com.syritor.interfaces.api;

import com.syritor.model.request.RequestDataBody;
import com.syritor.model.request.SecureOtpRequest;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.PinVerfiyResponse;
import com.syritor.model.response.RefreshTokenResponse;
import com.syritor.model.response.SecureOtpMainResponse;
import com.syritor.model.response.UserModel;
import com.syritor.model.response.UserSettings;
import com.syritor.model.response.VerificationUserModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface AuthApiService {


    @POST("users/api/v1/auth/register")
    Call<JsonArrayResponse<UserModel>> register(@Body RequestDataBody body);

    @POST("users/api/v1/auth/login")
    Call<JsonArrayResponse<UserModel>> login(@Body RequestDataBody body);


    /**
     * Shares its endpoint with validatePin below; this variant reads the payload as
     * PinVerfiyResponse.
     */
    @POST("users/api/v1/auth/validate-pin")
    Call<JsonArrayResponse<PinVerfiyResponse>> validateWalletPin(@Body RequestDataBody body);

    @POST("users/api/v1/auth/set-pin")
    Call<JsonArrayResponse<UserModel>> setPin(@Body RequestDataBody body);

    @POST("users/api/v1/auth/verify-pin")
    Call<JsonArrayResponse<UserModel>> verifyPin(@Body RequestDataBody body);

    @POST("users/api/v1/auth/reset-password")
    Call<JsonArrayResponse<UserModel>> resetPassword(@Body RequestDataBody body);

    @POST("users/api/v1/auth/verify-otp")
    Call<JsonArrayResponse<UserModel>> verifyOTP(@Body RequestDataBody body);

    @POST("users/api/v1/auth/send-otp")
    Call<JsonArrayResponse<VerificationUserModel>> sendOTP(@Body RequestDataBody body);

    /**
     * This is the only call here whose body is a SecureOtpRequest rather than a RequestDataBody.
     */
    @POST("users/api/v1/auth/send-secure-otp")
    Call<JsonArrayResponse<SecureOtpMainResponse>> sendSecureOTP(@Body SecureOtpRequest secureOtpRequest);

    @POST("users/api/v1/auth/secure-validate-pin")
    Call<JsonArrayResponse<PinVerfiyResponse>> secureValidatePin(@Body RequestDataBody body);


    /**
     * A GET with no body; the trailing slash stays part of the relative path.
     */
    @GET("users/api/v1/setting/")
    Call<JsonArrayResponse<UserSettings>> getUserSettings();

    @POST("users/api/v1/setting/fcmId")
    Call<JsonArrayResponse<UserModel>> refreshFcmId(@Body RequestDataBody body);

    @POST("users/api/v1/setting/profile")
    Call<JsonArrayResponse<UserModel>> editProfile(@Body RequestDataBody body);

    /**
     * The payload is a bare String, the same response type that
     * MediaMessageUploadCallback.onPresignedUrlReceived receives.
     */
    @POST("users/api/v1/setting/pre-signed-url")
    Call<JsonArrayResponse<String>> getPresignedURL(@Body RequestDataBody body);

    @POST("users/api/v1/setting/security")
    Call<JsonArrayResponse<UserModel>> changeSecuritySettings(@Body RequestDataBody body);


    @POST("users/api/v1/auth/refresh-token")
    Call<JsonArrayResponse<RefreshTokenResponse>> refreshToken(@Body RequestDataBody body);



    /**
     * Uses the same validate-pin endpoint as validateWalletPin, but parses the payload as
     * UserModel.
     */
    @POST("users/api/v1/auth/validate-pin")
    Call<JsonArrayResponse<UserModel>> validatePin(@Body RequestDataBody body);

    /**
     * Sits under the wallet path, though it is declared in this auth interface.
     */
    @POST("wallet/api/v1/wallet/wallet-status")
    Call<JsonArrayResponse<PinVerfiyResponse>> checkWalletStatus(@Body RequestDataBody body);
}
