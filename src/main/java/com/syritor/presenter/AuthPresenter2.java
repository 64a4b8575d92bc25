/*
 * Drives the account flows of an AuthCallback view: profile edits, wallet-status and PIN checks,
 * setting or verifying a PIN, sending and verifying an OTP, and storing a signed-in user. Each
 * network method follows one pattern: it returns silently when offline, turns the view's loading
 * state on, serializes the request with SUtils.generateString (sendOtp passes its request object
 * directly) and enqueues it through ApiCallHelper. The callback then turns loading off and routes
 * the body to a view callback by its status flag and code. In four of the methods, a null body
 * with an error body counts as session expiry: the shared Constants.REFRESH_AUTHTOKEN_CALLBACK_API
 * tag is set and the view is notified. saveUser replaces the stored user data in Realm, and only
 * after that commit writes the tokens to AppPref and signals completion.
 */
package com.syritor.presenter;

import com.syritor.api.ApiCallHelper;
import com.syritor.api.RetrofitClient;
import com.syritor.callback.AuthCallback;
import com.syritor.interfaces.api.AuthApiService;
import com.syritor.model.chatmodel.api_responsemodel.StatusMessageModel;
import com.syritor.model.request.EditProfile;
import com.syritor.model.request.SecureOtpRequest;
import com.syritor.model.request.SetPinRequest;
import com.syritor.model.request.VerifyOtp;
import com.syritor.model.response.ChatUser;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.PinVerfiyResponse;
import com.syritor.model.response.SecureOtpMainResponse;
import com.syritor.model.response.User;
import com.syritor.model.response.UserModel;
import com.syritor.model.response.UserSettings;
import com.syritor.model.response.VerificationUserModel;
import com.syritor.util.AppPref;
import com.syritor.util.Constants;
import com.syritor.util.SUtils;
import com.syritor.util.Utils;

import io.realm.Realm;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Presenter bound to an AuthCallback view through BasePresenter, whose getView() each callback
 * consults; onLoading(false) is guarded against a detached view before any response is routed.
 */
public class AuthPresenter2 extends BasePresenter<AuthCallback> {
    /**
     * Retrofit service built once per presenter instance; every network call in this class goes
     * through it.
     */
    private AuthApiService authApi = RetrofitClient.getApiService(AuthApiService.class);
    /**
     * Realm instance opened on the thread that constructs the presenter; saveUser starts its async
     * transaction from it.
     */
    private Realm realm = Realm.getDefaultInstance();

    /**
     * Sends the edited profile; a body with status true and code 200 is handed whole to
     * onUsersLoaded, and any other body has its message shown as an error.
     */
    public void updateProfile(EditProfile editProfile) {
        if (!Utils.isOnline(getView().getContext()))
            return;
        getView().onLoading(true);
        ApiCallHelper.enqueueWithErrorHandling(authApi.editProfile(SUtils.generateString(editProfile)), new Callback<JsonArrayResponse<UserModel>>() {
            @Override
            public void onFailure(Call<JsonArrayResponse<UserModel>> call, Throwable t) {
                if (getView() != null)
                    getView().onLoading(false);
                // Transport failures show a fixed network message rather than the throwable's own
                // text.
                showError("Network error, please try again later!");
                try {
                    t.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call<JsonArrayResponse<UserModel>> call, Response<JsonArrayResponse<UserModel>> response) {
                if (getView() != null)
                    getView().onLoading(false);
                try {
                    if (response.body() != null) {
                        if (response.body().status && response.body().code == 200) {
                            getView().onUsersLoaded(response);
                        } else {
                            showError(response.body().message);
                        }
                    } else if (response.errorBody() != null) {
                        // session expired error
                        Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "UPDATEPROFILE";
                        // The tag is written before the expiry callback, so it already names this
                        // request by the time the view handles the expiry.
                        getView().onSessionExpired();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts the PIN request to the wallet-status endpoint; every non-null body, successful or not,
     * reaches onPinVerify, so the view must read status and code itself.
     */
    public void checkWalletStatus(SetPinRequest setPinRequest) {
        if (!Utils.isOnline(getView().getContext()))
            return;
        getView().onLoading(true);
        ApiCallHelper.enqueueWithErrorHandling(authApi.checkWalletStatus(SUtils.generateString(setPinRequest)), new Callback<JsonArrayResponse<PinVerfiyResponse>>() {
            @Override
            public void onFailure(Call<JsonArrayResponse<PinVerfiyResponse>> call, Throwable t) {
                if (getView() != null)
                    getView().onLoading(false);
                try {
                    t.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Here a failure surfaces the throwable's toString text through onMessage, after
                // the stack trace is printed.
                if (getView() != null)
                    getView().onMessage(t.toString());
            }

            @Override
            public void onResponse(Call<JsonArrayResponse<PinVerfiyResponse>> call, Response<JsonArrayResponse<PinVerfiyResponse>> response) {
                if (getView() != null)
                    getView().onLoading(false);
                try {
                    if (response.body() != null) {
                        if (response.body().code == 200 && response.body().status) {
                            getView().onPinVerify(response);
                        } else {
                            getView().onPinVerify(response);
                        }
                    } else if (response.errorBody() != null) {
                        // session expired error
                        Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "VALIDATE_PIN";
                        getView().onSessionExpired();
                        // The error body is both reported as expiry and shown as an error;
                        // string() reads the error body, and an IOException from that read lands
                        // in the catch below.
                        showError(response.errorBody().string());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same request serialization, failure reporting and expiry handling as checkWalletStatus, but
     * the outcome is split across two view callbacks.
     */
    public void secureValidatePin(SetPinRequest setPinRequest) {
        if (!Utils.isOnline(getView().getContext()))
            return;
        getView().onLoading(true);
        ApiCallHelper.enqueueWithErrorHandling(authApi.secureValidatePin(SUtils.generateString(setPinRequest)), new Callback<JsonArrayResponse<PinVerfiyResponse>>() {
            @Override
            public void onFailure(Call<JsonArrayResponse<PinVerfiyResponse>> call, Throwable t) {
                if (getView() != null)
                    getView().onLoading(false);
                try {
                    t.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (getView() != null)
                    getView().onMessage(t.toString());
            }

            @Override
            public void onResponse(Call<JsonArrayResponse<PinVerfiyResponse>> call, Response<JsonArrayResponse<PinVerfiyResponse>> response) {
                if (getView() != null)
                    getView().onLoading(false);
                try {
                    if (response.body() != null) {
                        // Only status true with code 200 reaches onPinVerifyAlt. Every other
                        // body goes to onPinVerifyUpdated.
                        if (response.body().code == 200 && response.body().status) {
                            getView().onPinVerifyAlt(response);
                        } else {
                            getView().onPinVerifyUpdated(response);
                        }
                    } else if (response.errorBody() != null) {
                        // session expired error
                        Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "VALIDATE_PIN";
                        getView().onSessionExpired();
                        showError(response.errorBody().string());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sets the PIN when isSetPIN is true, otherwise verifies it; all three possible endpoints
     * share the UserModel response handling below, where only status true with code 200 reaches
     * onUsersUpdated.
     */
    public void setOrVerifyPin(SetPinRequest setPinRequest, boolean isSetPIN) {
        if (!Utils.isOnline(getView().getContext()))
            return;
        getView().onLoading(true);
        Call<JsonArrayResponse<UserModel>> call;
        // With isSetPIN false, a stored authorization key equal to "1" (case ignored) selects
        // verifyPin and any other value selects validatePin; the key must not be null, or
        // equalsIgnoreCase throws before any call is made.
        if (isSetPIN)
            call = authApi.setPin(SUtils.generateString(setPinRequest));
        else
            call = AppPref.getAuthorizationKey().equalsIgnoreCase("1") ?
                    authApi.verifyPin(SUtils.generateString(setPinRequest)) :
                    authApi.validatePin(SUtils.generateString(setPinRequest));

        ApiCallHelper.enqueueWithErrorHandling(call, new Callback<JsonArrayResponse<UserModel>>() {
            @Override
            public void onFailure(Call<JsonArrayResponse<UserModel>> call, Throwable t) {
                if (getView() != null)
                    getView().onLoading(false);
                try {
                    t.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (getView() != null)
                    getView().onMessage(t.toString());
            }

            @Override
            public void onResponse(Call<JsonArrayResponse<UserModel>> call, Response<JsonArrayResponse<UserModel>> response) {
                if (getView() != null)
                    getView().onLoading(false);
                try {
                    if (response.body() != null) {
                        if (response.body().code == 200 && response.body().status) {
                            getView().onUsersUpdated(response);
                        } else {
                            showError(response.body().message);
                        }
                    } else if (response.errorBody() != null) {
                        // session expired error
                        Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "VALIDATE_PIN";
                        getView().onSessionExpired();
                        showError(response.errorBody().string());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests an OTP for the number; the number is appended to an empty string, so a null value
     * becomes the text "null" instead of failing.
     */
    public void sendOtp(String phoneNumber, String countryCode) {
        if (!Utils.isOnline(getView().getContext()))
            return;
        SecureOtpRequest otpRequest = new SecureOtpRequest();
        otpRequest.setCountryCode(countryCode);
        otpRequest.setPhoneNo("" + phoneNumber);
        getView().onLoading(true);
        // The request object is passed to sendSecureOTP as is, without SUtils.generateString.
        ApiCallHelper.enqueueWithErrorHandling(authApi.sendSecureOTP(otpRequest), new Callback<JsonArrayResponse<SecureOtpMainResponse>>() {
            @Override
            public void onFailure(Call<JsonArrayResponse<SecureOtpMainResponse>> call, Throwable t) {
                if (getView() != null)
                    getView().onLoading(false);
                showError("Network error, please try again later!");
                try {
                    t.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call<JsonArrayResponse<SecureOtpMainResponse>> call, Response<JsonArrayResponse<SecureOtpMainResponse>> response) {
                if (getView() != null)
                    getView().onLoading(false);
                try {
                    if (response.body() != null) {
                        // On success the message text picks the callback: OTP_NOT_SENT, a
                        // MAX_OTP_LIMIT_REACHED prefix, or OTP_SENT. Any other message with status
                        // true and code 200 triggers no view callback beyond the cleared loading
                        // state.
                        if (response.body().status && response.body().code == 200) {
                            if (response.body().message.equalsIgnoreCase("OTP_NOT_SENT")) {
                                getView().onSecureOtpAlt(response);
                            } else if (response.body().message.startsWith("MAX_OTP_LIMIT_REACHED")) {
                                // The limit value is whatever follows the last underscore:
                                // "MAX_OTP_LIMIT_REACHED_30" splits into five pieces and passes
                                // "30", while a bare "MAX_OTP_LIMIT_REACHED" passes "REACHED".
                                String str[] = response.body().message.split("_");
                                getView().onOtpLimitReached(str[str.length - 1]);
                            } else if (response.body().message.equalsIgnoreCase("OTP_SENT")) {
                                getView().onSecureOtp(response);
                            }
                        } else {
                            // The limit message is recognized in failed responses too, so it
                            // reaches onOtpLimitReached whatever the status and code are.
                            if (response.body().message.startsWith("MAX_OTP_LIMIT_REACHED")) {
                                String str[] = response.body().message.split("_");
                                getView().onOtpLimitReached(str[str.length - 1]);
                            } else {
                                showError(response.body().message);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the OTP with the user id; only status true with code 200 reaches onUserFetched, and a
     * null body is ignored, with no session-expiry handling in this method.
     */
    public void verifyOtp(int otp, String userId) {
        if (!Utils.isOnline(getView().getContext()))
            return;
        VerifyOtp verifyOtp = new VerifyOtp();
        verifyOtp.setOtp(otp);
        verifyOtp.setUserId(userId);
        getView().onLoading(true);
        ApiCallHelper.enqueueWithErrorHandling(authApi.verifyOTP(SUtils.generateString(verifyOtp)), new Callback<JsonArrayResponse<UserModel>>() {
            @Override
            public void onFailure(Call<JsonArrayResponse<UserModel>> call, Throwable t) {
                if (getView() != null)
                    getView().onLoading(false);
                showError("Network error, please try again later!");
                try {
                    t.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call<JsonArrayResponse<UserModel>> call, Response<JsonArrayResponse<UserModel>> response) {
                if (getView() != null)
                    getView().onLoading(false);
                try {
                    if (response.body() != null) {
                        if (response.body().code == 200 && response.body().status) {
                            getView().onUserFetched(response);
                        } else {
                            showError(response.body().message);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Replaces all locally stored account data with this model. A null model returns at once, so
     * in that case the view's onComplete is never reached.
     */
    public void saveUser(UserModel model) {
        if (model == null) return;
        // The user id and status message are copied onto the nested user first, so both the stored
        // User and the one later given to AppPref carry them.
        model.getUser().setUserId(model.getUserId());
        model.getUser().setStatusMessage(model.getStatusMessage());
        // The lambda's realm is the transaction's own background instance, shadowing the field;
        // the success and error callbacks run back on the calling thread.
        realm.executeTransactionAsync(realm -> {
            // All rows of the five account classes are deleted before the insert, so afterwards
            // the store holds only this user.
            realm.where(User.class).findAll().deleteAllFromRealm();
            realm.where(UserSettings.class).findAll().deleteAllFromRealm();
            realm.where(ChatUser.class).findAll().deleteAllFromRealm();
            realm.where(StatusMessageModel.class).findAll().deleteAllFromRealm();
            realm.where(UserModel.class).findAll().deleteAllFromRealm();
            realm.insertOrUpdate(model);

            //Verification user model
            VerificationUserModel verificationUserModel = new VerificationUserModel();
            verificationUserModel.setIsMnemonicSet(model.isMnemonicSet());
            verificationUserModel.setIsNewUser(model.getNewUser());
            verificationUserModel.setVerificationCode(model.getVerificationCode());
            verificationUserModel.setUserId(model.getUserId());

            // The derived verification record is cleared and reinserted inside the same
            // transaction, so a failure rolls it back together with the user data.
            realm.where(VerificationUserModel.class).findAll().deleteAllFromRealm();
            realm.insertOrUpdate(verificationUserModel);

        }, () -> {
            // Save Auth Key
            saveUserSession(model);
        }, throwable -> {
            // On failure only the stack trace is printed: tokens are not saved and onComplete is
            // not called.
            throwable.printStackTrace();
        });
    }

    /**
     * Runs only after the Realm commit succeeds. It stores the refresh token, stores the access
     * token as the authorization key, stores the user, then notifies the view if it is still
     * attached; getToken() is dereferenced with no null check, so the model must carry a token.
     */
    private void saveUserSession(UserModel userModel) {
        AppPref.setRefreshToken(userModel.getToken().getRefreshToken());
        AppPref.setAuthorizationKey(userModel.getToken().getAccessToken());
        AppPref.setUser(userModel.getUser());
        if (getView() != null)
            getView().onComplete();
    }
}
