/*
 * Reads and updates the user's chat privacy settings for a PrivacySettingsCallback view. Each
 * public method checks connectivity with BasicUtils.isOnline, shows loading, builds a
 * PrivecyRequest and enqueues the matching ChatApiService call through
 * ApiCallHelper.enqueueWithErrorHandling. Success requires a body code of 200 and status true. The
 * setters then copy the chosen value into static Constants fields, and some also save a
 * locale-mapped form of it through AppPref. A missing body with an error body marks the session as
 * expired with a per-call tag, and network failures show one fixed message.
 */
package com.syritor.chat.presenter;

import com.syritor.api.ApiCallHelper;
import com.syritor.api.RetrofitClient;
import com.syritor.interfaces.chatinterface.ChatApiService;
import com.syritor.interfaces.chatinterface.PrivacySettingsCallback;
import com.syritor.model.chatmodel.api_requestmodel.PrivecyRequest;
import com.syritor.model.chatmodel.api_responsemodel.PrivecyResponseModel;
import com.syritor.model.chatmodel.api_responsemodel.PrivecyResponseModelRestore;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.presenter.BasePresenter;
import com.syritor.util.AppPref;
import com.syritor.util.BasicUtils;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.Constants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PrivacySettingsPresenter extends BasePresenter<PrivacySettingsCallback> {

    /**
     * Shared by all calls and set once in the constructor from the cached service.
     */
    private ChatApiService apiService;

    public PrivacySettingsPresenter() {
        apiService = RetrofitClient.getCachedApiService(ChatApiService.class);
    }

    public void loadPrivacySettings() {
        // getContext2 supplies the context for the connectivity check; when offline, the method
        // returns with no view callback.
        if (BasicUtils.isOnline(getContext2())) {
            getView().onLoading(true);
            PrivecyRequest request = new PrivecyRequest();

            // Loads the user's own settings through the no-argument getPrivecySettings call and
            // passes the whole body to onRestoredPrivacyLoaded.
            ApiCallHelper.enqueueWithErrorHandling(apiService.getPrivecySettings(),new Callback<JsonArrayResponse<PrivecyResponseModelRestore>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<PrivecyResponseModelRestore>> call, Response<JsonArrayResponse<PrivecyResponseModelRestore>> response) {
                    getView().onLoading(false);
                    // A body whose code is not 200, or whose status is false, goes to showError
                    // with the server message. A response with neither body nor error body only
                    // clears loading.
                    if (response.body() != null) {
                        if (response.body().code == 200 && response.body().status) {
                            getView().onRestoredPrivacyLoaded(response.body());
                            String logMessage = " response " + String.valueOf(response.body());
                        } else {
                            showError(response.body().message);
                        }
                    } else if (response.errorBody() != null) {
                        // getContactPrivacy sets the same tag.
                        Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "PRIVECYSETTINGS";
                        getView().onSessionExpired();
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<PrivecyResponseModelRestore>> call, Throwable t) {
                    // The throwable is only printed, and the view always gets the same network
                    // message.
                    getView().onLoading(false);
                    getView().onMessage("Network error, please try again later!");
                    try {
                        t.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Sends the last-seen choice as a string. After a 200 reply with status true, data is stored
     * unchanged in Constants.mLastSeen, while AppPref.setIslastSeen receives
     * ChatUtility.getApiLocale(context, data); the static field and the preference may therefore
     * hold different forms of the value.
     */
    public void setLastSeenPrivacy(String data) {
        if (BasicUtils.isOnline(getContext2())) {
            getView().onLoading(true);
            PrivecyRequest request = new PrivecyRequest(data);

            ApiCallHelper.enqueueWithErrorHandling(apiService.setChatLastSeen(request),new Callback<JsonArrayResponse<PrivecyResponseModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<PrivecyResponseModel>> call, Response<JsonArrayResponse<PrivecyResponseModel>> response) {
                    getView().onLoading(false);
                    if (response.body() != null) {
                        if (response.body().code == 200 && response.body().status) {
                            // Local state changes only after the server accepts the value, so a
                            // rejected change leaves the earlier values in place.
                            Constants.mLastSeen = data;
                            AppPref.setIslastSeen(ChatUtility.getApiLocale(getContext2(), data));
                            // Every setter in this class reports success to the view through
                            // onPrivacyError.
                            getView().onPrivacyError();
                        } else {
                            showError(response.body().message);
                        }
                    } else if (response.errorBody() != null) {
                        // Only the last-seen setter uses this tag.
                        Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "CHATLASTSEENPRIVECY";
                        getView().onSessionExpired();
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<PrivecyResponseModel>> call, Throwable t) {
                    getView().onLoading(false);
                    getView().onMessage("Network error, please try again later!");
                    try {
                        t.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Follows the same flow as setLastSeenPrivacy, but through setStatusPrivecy. On success, data
     * goes to Constants.mStatus and its locale-mapped form goes to
     * AppPref.setIsOnlineStatusRestore.
     */
    public void setStatusPrivacy(String data) {
        if (BasicUtils.isOnline(getContext2())) {
            getView().onLoading(true);
            PrivecyRequest request = new PrivecyRequest(data);

            ApiCallHelper.enqueueWithErrorHandling(apiService.setStatusPrivecy(request),new Callback<JsonArrayResponse<PrivecyResponseModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<PrivecyResponseModel>> call, Response<JsonArrayResponse<PrivecyResponseModel>> response) {
                    getView().onLoading(false);
                    if (response.body() != null) {
                        if (response.body().code == 200 && response.body().status) {
                            Constants.mStatus = data;
                            AppPref.setIsOnlineStatusRestore(ChatUtility.getApiLocale(getContext2(), data));
                            getView().onPrivacyError();
                        } else {
                            showError(response.body().message);
                        }
                    } else if (response.errorBody() != null) {
                        // The status, online-status and read-receipt setters all set the
                        // CHATSTATUSPRIVECY tag.
                        Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "CHATSTATUSPRIVECY";
                        getView().onSessionExpired();
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<PrivecyResponseModel>> call, Throwable t) {
                    getView().onLoading(false);
                    getView().onMessage("Network error, please try again later!");
                    try {
                        t.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Follows the same flow through setOnlinePrivacy. Success updates only
     * Constants.mOnlineStatus, and nothing is written to AppPref.
     */
    public void setOnlineStatusPrivacy(String data) {
        if (BasicUtils.isOnline(getContext2())) {
            getView().onLoading(true);
            PrivecyRequest request = new PrivecyRequest(data);

            ApiCallHelper.enqueueWithErrorHandling(apiService.setOnlinePrivacy(request),new Callback<JsonArrayResponse<PrivecyResponseModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<PrivecyResponseModel>> call, Response<JsonArrayResponse<PrivecyResponseModel>> response) {
                    getView().onLoading(false);
                    if (response.body() != null) {
                        if (response.body().code == 200 && response.body().status) {
                            Constants.mOnlineStatus = data;
                            getView().onPrivacyError();
                        } else {
                            showError(response.body().message);
                        }
                    } else if (response.errorBody() != null) {
                        Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "CHATSTATUSPRIVECY";
                        getView().onSessionExpired();
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<PrivecyResponseModel>> call, Throwable t) {
                    getView().onLoading(false);
                    getView().onMessage("Network error, please try again later!");
                    try {
                        t.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Follows the same flow through setProfilepicPrivecy. On success, data goes to
     * Constants.mProfilePic and its locale-mapped form goes to AppPref.setIsprofilePic.
     */
    public void setProfilePicPrivacy(String data) {
        if (BasicUtils.isOnline(getContext2())) {
            getView().onLoading(true);
            PrivecyRequest request = new PrivecyRequest(data);

            ApiCallHelper.enqueueWithErrorHandling(apiService.setProfilepicPrivecy(request),new Callback<JsonArrayResponse<PrivecyResponseModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<PrivecyResponseModel>> call, Response<JsonArrayResponse<PrivecyResponseModel>> response) {
                    getView().onLoading(false);
                    if (response.body() != null) {
                        if (response.body().code == 200 && response.body().status) {
                            Constants.mProfilePic = data;
                            AppPref.setIsprofilePic(ChatUtility.getApiLocale(getContext2(), data));
                            getView().onPrivacyError();
                        } else {
                            showError(response.body().message);
                        }
                    } else if (response.errorBody() != null) {
                        Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "CHATPROFILEPRIVECY";
                        getView().onSessionExpired();
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<PrivecyResponseModel>> call, Throwable t) {
                    getView().onLoading(false);
                    getView().onMessage("Network error, please try again later!");
                    try {
                        t.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Takes a Boolean, so PrivecyRequest is built with its Boolean constructor. On success nothing
     * is stored locally; the view is only notified.
     */
    public void setReadReceiptPrivacy(Boolean data) {
        if (BasicUtils.isOnline(getContext2())) {
            getView().onLoading(true);
            PrivecyRequest request = new PrivecyRequest(data);

            ApiCallHelper.enqueueWithErrorHandling(apiService.setReadReceiptPrivecy(request),new Callback<JsonArrayResponse<PrivecyResponseModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<PrivecyResponseModel>> call, Response<JsonArrayResponse<PrivecyResponseModel>> response) {
                    getView().onLoading(false);
                    if (response.body() != null) {
                        if (response.body().code == 200 && response.body().status) {
                            getView().onPrivacyError();
                        } else {
                            showError(response.body().message);
                        }
                    } else if (response.errorBody() != null) {
                        Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "CHATSTATUSPRIVECY";
                        getView().onSessionExpired();
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<PrivecyResponseModel>> call, Throwable t) {
                    getView().onLoading(false);
                    getView().onMessage("Network error, please try again later!");
                    try {
                        t.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Loads another contact's settings: msisdn is set as the contact phone number, and the request
     * goes to the getPrivecySettings overload that takes a request. The reply is parsed as
     * PrivecyResponseModel rather than the Restore model used by loadPrivacySettings, and the body
     * is delivered through onPrivacyLoaded.
     */
    public void getContactPrivacy(String msisdn) {
        if (BasicUtils.isOnline(getContext2())) {
            getView().onLoading(true);
            PrivecyRequest request = new PrivecyRequest();
            request.setContactPhoneNo(msisdn);

            ApiCallHelper.enqueueWithErrorHandling(apiService.getPrivecySettings(request),new Callback<JsonArrayResponse<PrivecyResponseModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<PrivecyResponseModel>> call, Response<JsonArrayResponse<PrivecyResponseModel>> response) {
                    getView().onLoading(false);
                    if (response.body() != null) {
                        if (response.body().code == 200 && response.body().status) {
                            getView().onPrivacyLoaded(response.body());
                        } else {
                            showError(response.body().message);
                        }
                    } else if (response.errorBody() != null) {
                        Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "PRIVECYSETTINGS";
                        getView().onSessionExpired();
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<PrivecyResponseModel>> call, Throwable t) {
                    // Failures are handled exactly as in the other methods: loading is cleared,
                    // the fixed message is shown and the throwable is printed.
                    getView().onLoading(false);
                    getView().onMessage("Network error, please try again later!");
                    try {
                        t.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }
}
