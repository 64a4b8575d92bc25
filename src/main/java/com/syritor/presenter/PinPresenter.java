/*
 * Drives the wallet PIN and mnemonic screens through a WalletCallback view. It covers send
 * estimation and network fee, PIN change and reset, mnemonic check, list and save, wallet address
 * verification, and a local contact list. Each network method returns at once when Utils.isOnline
 * reports no connection; otherwise it shows loading, enqueues through
 * ApiCallHelper.enqueueWithErrorHandling and clears loading in the callback. Most of them pass a
 * code-200 body with a true status to the view and show other bodies' messages. Every network
 * method except verifyWalletAddress tags an error body in Constants.REFRESH_AUTHTOKEN_CALLBACK_API
 * and reports session expiry. loadContacts instead reads the user content provider on a new
 * thread.
 */
package com.syritor.presenter;

import com.syritor.BaseApp;
import com.syritor.JsonLogger;
import com.syritor.api.ApiCallHelper;
import com.syritor.api.RetrofitClient;
import com.syritor.callback.WalletCallback;
import com.syritor.database.user.RecordType;
import com.syritor.database.user.UserContract;
import com.syritor.database.user.UserCursor;
import com.syritor.database.user.UserQuery;
import com.syritor.interfaces.api.WalletApiServices;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.model.request.ChangePinRequest;
import com.syritor.model.request.SendCoinInfo;
import com.syritor.model.request.VerifyWalletRequest;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.MnemonicResponse;
import com.syritor.model.response.NetworkFeeResponse;
import com.syritor.model.response.UserModel;
import com.syritor.model.response.VerificationUserModel;
import com.syritor.model.response.VerifyEstimationRes;
import com.syritor.model.response.VerifyWalletResponse;
import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.Constants;
import com.syritor.util.SUtils;
import com.syritor.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PinPresenter extends BasePresenter<WalletCallback> {

    private WalletApiServices walletApi = RetrofitClient.getCachedApiService(WalletApiServices.class);


    public void verifyEstimation(SendCoinInfo sendCoinInfo) {
        String s = "K sendCoinInfo: " + JsonLogger.toJson(sendCoinInfo);
        // Offline, the method returns without any message or loading change; the view's context is
        // read with no null check, so a view must be attached.
        if (Utils.isOnline(getView().getContext())) {
            getView().onLoading(true);
            ApiCallHelper.enqueueWithErrorHandling(walletApi.verifyEstimation(SUtils.generateString(sendCoinInfo)), new Callback<JsonArrayResponse<VerifyEstimationRes>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<VerifyEstimationRes>> call, Response<JsonArrayResponse<VerifyEstimationRes>> response) {
                    getView().onLoading(false);
                    // Success needs HTTP 200, a body, and a true status flag in that body.
                    if (response.body() != null && response.code() == 200 && response.body().status) {
                        getView().onVerifyEstimation(response);
                        String s = "K response: " + JsonLogger.toJson(response);
                    } else if (response.body() != null && response.code() == 200 && !response.body().status) {
                        getView().onError(response.body().message);
                    } else if (response.errorBody() != null) {
                        // getNetworkFee and saveMnemonic set this same VERIFYESTIMATION tag, so
                        // the tag alone does not tell these three calls apart.
                        Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "VERIFYESTIMATION";
                        getView().onSessionExpired();
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<VerifyEstimationRes>> call, Throwable t) {
                    // The null check covers a view that was detached before the failure arrived.
                    if (getView() != null) {
                        getView().onLoading(false);
                        getView().onMessage("Network error, please try again later!");
                    }
                }
            });
        }

    }

    /**
     * Runs on the worker thread started by loadContacts. It reads app users that are not broadcast
     * records, in descending display-name order. It keeps named, non-group users whose Jabber name
     * is missing, or differs from both their own username and the stored user_xampname preference.
     * It then sorts them by username and hands them to the view.
     */
    private void queryContacts(ArrayList<ChatDBUser> chatUsers) {
        UserQuery userQuery = new UserQuery();
        // The and() call joins the two conditions, so a row must be an app user (value 1) and must
        // not have broadcast set to "yes".
        userQuery.whereIsAppuserIn(1);
        userQuery.and();
        userQuery.whereIsBroadcastNot("yes");
        UserCursor userCursor = userQuery.query(getView().getContext().getContentResolver(), UserContract.PROJECTION, "display_name DESC");
        // An empty cursor makes moveToFirst return false; the empty list still goes through the
        // sort and on to onChatUsers.
        if (userCursor.moveToFirst()) {
            do {
                ChatDBUser user = ChatUtility.getUser(userCursor);
                // Drops rows whose username is null or empty, and rows whose type equals the GROUP
                // ordinal of RecordType.
                if (user.getUsername() != null && !user.getUsername().isEmpty() && user.getUserType() != RecordType.GROUP.ordinal()) {
                    // Drops a user whose Jabber name equals their username ignoring case; for
                    // example, username user1 with Jabber name USER1 is skipped, while a null
                    // Jabber name is always kept.
                    if (user.getJabberUserName() == null || !user.getJabberUserName().equalsIgnoreCase(user.getUsername())) {
                        if (user.getJabberUserName() == null) {
                            chatUsers.add(user);
                        } else if (!user.getJabberUserName().equalsIgnoreCase(AppPref.getPreferences(getView().getContext(), "user_xampname"))) {
                            chatUsers.add(user);
                        }
                    }
                }
            } while (userCursor.moveToNext());
        }
        // A close error is ignored, so the sort and the view calls still run.
        try {
            userCursor.close();
        } catch (Exception ignored) {
        }

        // After the filter above every username is non-null, so the comparator always uses
        // String.compareTo, which is case-sensitive: "Zeta" sorts before "alpha".
        Collections.sort(chatUsers, (o1, o2) -> {
            if (o1.getUsername() != null && o2.getUsername() != null) {
                return o1.getUsername().compareTo(o2.getUsername());
            }
            return 0;
        });
        // These view calls run on the worker thread, not on the thread that called loadContacts.
        getView().onLoading(false);
        getView().onChatUsers(chatUsers);
    }

    public void loadContacts() {
        // A new list is made for each call, and only the worker thread touches it until it reaches
        // onChatUsers.
        ArrayList<ChatDBUser> chatUsers = new ArrayList<>();
        getView().onLoading(true);
        // A plain Thread keeps the content-provider query off the caller's thread; nothing in this
        // class joins it or cancels it.
        new Thread(() -> queryContacts(chatUsers)).start();
    }

    public void changePin(ChangePinRequest changePinRequest) {
        if (Utils.isOnline(getView().getContext())) {
            getView().onLoading(true);
            ApiCallHelper.enqueueWithErrorHandling(walletApi.changePin(SUtils.generateString(changePinRequest)), new Callback<JsonArrayResponse<UserModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<UserModel>> call, Response<JsonArrayResponse<UserModel>> response) {
                    getView().onLoading(false);
                    try {
                        if (response.body() != null) {
                            // Here success is judged by the code field inside the body, not by the
                            // HTTP status.
                            if (response.body().code == 200 && response.body().status) {
                                getView().onUsers(response);
                            } else {
                                showError(response.body().message);
                            }
                        } else if (response.errorBody() != null) {
                            // On an error body the view gets onSessionExpired first and then
                            // showError with the raw error text; string() can throw IOException,
                            // which the catch below handles.
                            Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "CHANGE_PIN";
                            getView().onSessionExpired();
                            showError(response.errorBody().string());
                        }

                    } catch (Exception e) {
                        // This catch also covers exceptions thrown from the view callbacks inside
                        // the try.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<UserModel>> call, Throwable t) {
                    if (getView() != null) {
                        getView().onLoading(false);
                    }
                    try {
                        t.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Failure ends with onMessage(null) while a view is attached, not the
                    // network-error text the other methods use.
                    if (getView() != null) {
                        getView().onMessage(null);
                    }
                }
            });
        }

    }

    public void checkMnemonic(VerificationUserModel verificationUserModel) {
        if (Utils.isOnline(getView().getContext())) {
            getView().onLoading(true);
            ApiCallHelper.enqueueWithErrorHandling(walletApi.checkMnemonic(SUtils.generateString(verificationUserModel)), new Callback<JsonArrayResponse<MnemonicResponse>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<MnemonicResponse>> call, Response<JsonArrayResponse<MnemonicResponse>> response) {
                    getView().onLoading(false);
                    if (response.body() != null) {
                        // As in changePin, success needs code 200 and a true status inside the
                        // body; otherwise the body's message is shown.
                        if (response.body().code == 200 && response.body().status) {
                            getView().onMnemonics(response);
                        } else {
                            showError(response.body().message);
                        }
                    } else if (response.errorBody() != null) {
                        // resetPin sets the same FORGOT_PIN tag.
                        Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "FORGOT_PIN";
                        getView().onSessionExpired();
                        // This handler has no outer try, so the IOException from reading the error
                        // body is caught here.
                        try {
                            showError(response.errorBody().string());
                        } catch (IOException e) {
                            e.printStackTrace();

                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<MnemonicResponse>> call, Throwable t) {
                    if (getView() != null) {
                        getView().onLoading(false);
                        getView().onMessage("Network error, please try again later!");
                    }
                }
            });
        }
    }

    public void getNetworkFee(SendCoinInfo sendCoinInfo) {
        if (Utils.isOnline(getView().getContext())) {
            getView().onLoading(true);
            ApiCallHelper.enqueueWithErrorHandling(walletApi.getNetworkFee(SUtils.generateString(sendCoinInfo)), new Callback<JsonArrayResponse<NetworkFeeResponse>>() {

                @Override
                public void onResponse(Call<JsonArrayResponse<NetworkFeeResponse>> call, Response<JsonArrayResponse<NetworkFeeResponse>> response) {
                    getView().onLoading(false);
                    // Needs only HTTP 200 and a body; unlike verifyEstimation, the status flag is
                    // not checked and no message is shown for other bodies.
                    if (response.body() != null && response.code() == 200) {
                        String s = "K resp : " + response.toString();
                        getView().onNetworkFee(response);
                    } else if (response.errorBody() != null) {
                        // Reuses the VERIFYESTIMATION tag rather than one specific to the fee
                        // call.
                        Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "VERIFYESTIMATION";
                        getView().onSessionExpired();
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<NetworkFeeResponse>> call, Throwable t) {
                    if (getView() != null) {
                        getView().onLoading(false);
                        getView().onMessage("Network error, please try again later!");
                    }
                }
            });
        }

    }

    public void getMnemonicList() {
        if (Utils.isOnline(getView().getContext())) {
            getView().onLoading(true);
            // Sends no request body. A successful list goes to onMnemonicList, a separate callback
            // from onMnemonics.
            ApiCallHelper.enqueueWithErrorHandling(walletApi.getmnemoniclist(), new Callback<JsonArrayResponse<MnemonicResponse>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<MnemonicResponse>> call, Response<JsonArrayResponse<MnemonicResponse>> response) {
                    getView().onLoading(false);
                    if (response.body() != null) {
                        if (response.body().code == 200 && response.body().status) {
                            getView().onMnemonicList(response);
                        } else {
                            showError(response.body().message);
                        }
                    } else if (response.errorBody() != null) {
                        Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "MNEMONICLISTDATA";
                        getView().onSessionExpired();
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<MnemonicResponse>> call, Throwable t) {
                    if (getView() != null) {
                        getView().onLoading(false);
                        getView().onMessage("Network error, please try again later!");
                    }
                }
            });
        }
    }


    public void saveMnemonic(MnemonicResponse mnemonicRequest) {
        if (Utils.isOnline(getView().getContext())) {
            getView().onLoading(true);
            ApiCallHelper.enqueueWithErrorHandling(walletApi.saveMnemonic(SUtils.generateString(mnemonicRequest)), new Callback<JsonArrayResponse<MnemonicResponse>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<MnemonicResponse>> call, Response<JsonArrayResponse<MnemonicResponse>> response) {
                    getView().onLoading(false);
                    if (response.body() != null) {
                        if (response.body().code == 200 && response.body().status) {
                            // A saved mnemonic reaches the view through onMnemonics, the same
                            // callback that checkMnemonic uses.
                            getView().onMnemonics(response);
                        } else {
                            showError(response.body().message);
                        }
                    } else if (response.errorBody() != null) {
                        // Tagged VERIFYESTIMATION, as in verifyEstimation and getNetworkFee.
                        Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "VERIFYESTIMATION";
                        getView().onSessionExpired();
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<MnemonicResponse>> call, Throwable t) {
                    if (getView() != null) {
                        getView().onLoading(false);
                        getView().onMessage("Network error, please try again later!");
                    }
                }
            });
        }
    }


    public void resetPin(VerificationUserModel verificationUserModel) {
        if (Utils.isOnline(getView().getContext())) {
            getView().onLoading(true);
            ApiCallHelper.enqueueWithErrorHandling(walletApi.resetPin(SUtils.generateString(verificationUserModel)), new Callback<JsonArrayResponse<UserModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<UserModel>> call, Response<JsonArrayResponse<UserModel>> response) {
                    getView().onLoading(false);
                    try {
                        if (response.body() != null) {
                            if (response.body().code == 200 && response.body().status) {
                                // The new password goes to BaseApp only after the server confirms
                                // the reset. If getNewPassword is null, requireNonNull throws, the
                                // catch below takes it, and onUsers is never called.
                                BaseApp.getInstance().setPassword(Objects.requireNonNull(verificationUserModel.getNewPassword()));
                                getView().onUsers(response);
                            } else {
                                showError(response.body().message);
                            }
                        } else if (response.errorBody() != null) {
                            // Same tag as checkMnemonic, so either call is recorded as FORGOT_PIN.
                            Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "FORGOT_PIN";
                            getView().onSessionExpired();
                            showError(response.errorBody().string());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<UserModel>> call, Throwable t) {
                    if (getView() != null) {
                        getView().onLoading(false);
                    }
                    try {
                        t.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (getView() != null) {
                        getView().onMessage(null);
                    }
                }
            });
        }
    }

    public void verifyWalletAddress(VerifyWalletRequest verifyWalletRequest) {
        if (Utils.isOnline(getView().getContext())) {
            getView().onLoading(true);
            ApiCallHelper.enqueueWithErrorHandling(walletApi.verifyWalletAddress(SUtils.generateString(verifyWalletRequest)), new Callback<VerifyWalletResponse>() {
                @Override
                public void onResponse(Call<VerifyWalletResponse> call, Response<VerifyWalletResponse> response) {
                    getView().onLoading(false);
                    // Needs a body with code 200 and the text "success", ignoring case, either as
                    // the body's message or as the HTTP reason phrase. For example, code 200 with
                    // body message "Success" passes, while body message "failed" with reason "OK"
                    // goes to onDone.
                    if (response.body() != null && response.body().getCode() == 200 && (response.body().getMessage().equalsIgnoreCase("success") || response.message().equalsIgnoreCase("success"))) {
                        getView().onVerifyWallet(response);
                    } else {
                        // Every other response, error bodies included, ends in onDone; no
                        // session-expiry tag is set here.
                        getView().onDone();
                    }

                }

                @Override
                public void onFailure(Call<VerifyWalletResponse> call, Throwable t) {
                    // A failure only clears loading; the view gets neither a message nor onDone.
                    if (getView() != null) {
                        getView().onLoading(false);
                    }

                }
            });
        }

    }


}
