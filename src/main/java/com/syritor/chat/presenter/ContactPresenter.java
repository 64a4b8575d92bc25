/*
 * Talks to the chat backend for a contact screen: it fetches and syncs the contact list, loads
 * pages of groups, and sends mute and report requests, turning each asynchronous reply into calls
 * on the ContactListCallback held in view2. Every public method first checks connectivity and does
 * nothing when offline, so in that case the view gets no callback at all. Requests go through
 * ApiCallHelper.enqueueWithErrorHandling and their replies arrive later in a Retrofit Callback. A
 * successful body is read into a string, and contact replies are then parsed with Gson by one of
 * the two apply helpers. Error paths read an optional "reply" field from the error body, and three
 * of them also set the shared Constants.REFRESH_AUTHTOKEN_CALLBACK_API tag before calling the base
 * view's onSessionExpired.
 */
package com.syritor.chat.presenter;

import android.content.Context;

import com.syritor.BaseApp;
import com.syritor.api.ApiCallHelper;
import com.syritor.api.RetrofitClient;
import com.syritor.interfaces.chatinterface.ChatApiService;
import com.syritor.interfaces.chatinterface.ContactListCallback;
import com.syritor.model.chatmodel.api_requestmodel.ContactsRequestModel;
import com.syritor.model.chatmodel.api_requestmodel.MuteUser;
import com.syritor.model.chatmodel.api_requestmodel.ReportRequest;
import com.syritor.model.chatmodel.api_responsemodel.ContactListResponseModel;
import com.syritor.presenter.BasePresenter;
import com.syritor.ui.activities.chatmodule.ContactSelectionActivity;
import com.syritor.util.BasicUtils;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.Constants;
import com.syritor.util.SUtils;
import com.syritor.util.Utils;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactPresenter extends BasePresenter {

    /**
     * Taken once in the constructor from the cached service and reused by the fetch, group and
     * sync calls; muteUser2 and reportUser get their own service from RetrofitClient.getApiService
     * instead.
     */
    private ChatApiService chatApi;
    /**
     * Receives every result this presenter produces; the base presenter's getView() is used here
     * only for onSessionExpired.
     */
    private ContactListCallback view2;
    /**
     * Used only as the context handed to ChatUtility.parseGroupResponseForBase; the other calls
     * reach a context through getContext2() or view2.getContext().
     */
    private Context context;

    public ContactPresenter(BaseApp app, ContactListCallback view, Context context) {
        super(app);
        this.chatApi = RetrofitClient.getCachedApiService(ChatApiService.class);
        this.view2 = view;
        this.context = context;
    }

    /**
     * Parses a sync reply with Gson: a true status hands the whole model to onContactsSynced, and
     * any other status becomes an empty-string error. Only syncContacts uses this helper.
     */
    private void applyContactsResponse(String response) {
        ContactListResponseModel responseModel = new Gson().fromJson(response, ContactListResponseModel.class);
        if (responseModel.getStatus()) {
            view2.onContactsSynced(responseModel);
        } else {
            view2.onContactListError("");
        }
    }

    /**
     * Does the same parse as the sync helper, but for a full fetch, and reports through
     * onContactsLoaded. Unlike the sync helper, it notifies the two contact URIs whatever the
     * status was, so observers are told even after an error.
     */
    private void applyContactListResponse(String response) {
        ContactListResponseModel responseModel = new Gson().fromJson(response, ContactListResponseModel.class);
        if (responseModel.getStatus()) {
            view2.onContactsLoaded(responseModel);
        } else {
            view2.onContactListError("");
        }
        // Notify observers of the contact URIs so the contact list is refreshed
        getContext2().getContentResolver().notifyChange(ContactSelectionActivity.insertContactUri, null);
        // Both URIs are notified in turn with a null observer, so no registered observer is left
        // out of the change.
        getContext2().getContentResolver().notifyChange(ContactSelectionActivity.initializeContactUri, null);

    }

    /**
     * Loads the full contact list. A 200 reply with a body goes through applyContactListResponse.
     * Any other reply, including an error status, reaches onContactListEmpty rather than an error,
     * and a transport failure gives the fixed network message.
     */
    public void fetchContacts() {
        if (BasicUtils.isOnline(getContext2())) {
            ApiCallHelper.enqueueWithErrorHandling(
                    chatApi.getContactJson(),
                    new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            int statusCode = response.code();
                            ResponseBody responseObject = response.body();
                            // Retrofit only sets a body on 2xx replies, so this check also guards
                            // the stream read below against a missing body.
                            if (statusCode == 200 && response.isSuccessful() && responseObject != null) {
                                String responseString = ChatUtility.convertStreamToString(responseObject.byteStream());
                                applyContactListResponse(responseString);
                            } else {
                                view2.onContactListEmpty();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            view2.onContactListError("Network error, please try again later!");
                            // Logging comes after the view call, so the view is already told
                            // before the trace is printed; a throw while printing is caught and
                            // printed in turn.
                            try {
                                t.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Requests one page of groups, with startAt and range passed unchanged to getGroupList.
     * Parsing and delivery of a good page are left to ChatUtility.parseGroupResponseForBase, which
     * receives view2 and the stored context.
     */
    public void fetchGroupList(int startAt, int range) {
        if (BasicUtils.isOnline(getContext2())) {

            ApiCallHelper.enqueueWithErrorHandling(
                    chatApi.getGroupList(
                            startAt, range),
                    new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            int statusCode = response.code();
                            ResponseBody responseObject = response.body();

                            if (statusCode == 200 && response.isSuccessful() && responseObject != null) {
                                // A parse exception is logged and reported to the view as an
                                // empty error.
                                try {
                                    String responseString = ChatUtility.convertStreamToString(responseObject.byteStream());
                                    ChatUtility.parseGroupResponseForBase(context, responseString, view2);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    view2.onContactListError("");
                                }
                            } else {
                                // Any reply that fails the check above takes this path, whatever
                                // its status code, so a 500 also sets the tag and triggers
                                // onSessionExpired. The tag is a shared static field, so the
                                // latest failing call overwrites any earlier value.
                                Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "GETGROUPFROMSERVER";
                                // The base view is checked for null before use, while view2 is
                                // used without a check.
                                if (getView() != null) {
                                    getView().onSessionExpired();
                                }
                                ResponseBody responseError = response.errorBody();

                                if (responseError != null) {
                                    try {
                                        String responseString = responseError.string();
                                        JSONObject jsonObject = new JSONObject(responseString);
                                        // optString returns an empty string when the JSON has no
                                        // "reply" key, so the view can still receive an empty
                                        // message on this path.
                                        String serverErrorMessage = jsonObject.optString("reply");
                                        view2.onContactListError(serverErrorMessage);
                                        return;
                                    } catch (IOException | JSONException e) {
                                        e.printStackTrace();
                                    } catch (RuntimeException | Error e) {
                                        view2.onContactListError("");
                                        throw e;
                                    }
                                }
                                // Reached when no server message was delivered, so the view gets
                                // a single empty error.
                                view2.onContactListError("");
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            view2.onContactListError("Network error, please try again later!");
                            try {
                                t.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
        }
    }


    /**
     * Sends a mute setting for userId, wrapped together with the password in a MuteUser and
     * serialized by SUtils.generateString. Loading is switched on before the request is enqueued
     * and switched off first thing in both callbacks. Success is reported through onContactsSynced
     * with a null model, so the view's handler has to accept null.
     */
    public void muteUser2(String userId, boolean mutestatus, String pwd) {

        if (Utils.isOnline(view2.getContext())) {
            view2.onLoading(true);

            ApiCallHelper.enqueueWithErrorHandling(
                    RetrofitClient.getApiService(
                            ChatApiService.class).
                            muteUser(SUtils.generateString(
                                    new MuteUser(userId, mutestatus, pwd))),
                    new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                            view2.onLoading(false);
                            if (response.body() != null) {

                                // Because Retrofit sets a body only on 2xx replies, this else
                                // catches 2xx codes other than 200, such as 201.
                                if (response.code() == 200 && response.isSuccessful()) {
                                    view2.onContactsSynced(null);
                                } else {
                                    view2.onContactListError("");
                                }
                            } else if (response.errorBody() != null) {

                                // Same tag-then-session pattern as fetchGroupList, but here it
                                // runs only when an error body exists.
                                Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "SETMUTEUSER";
                                if (getView() != null) {
                                    getView().onSessionExpired();
                                }
                                ResponseBody responseError = response.errorBody();

                                if (responseError != null) {
                                    try {
                                        String responseString = responseError.string();
                                        JSONObject jsonObject = new JSONObject(responseString);
                                        String serverErrorMessage = jsonObject.optString("reply");
                                        view2.onContactListError(serverErrorMessage);
                                    } catch (IOException | JSONException e) {
                                        e.printStackTrace();
                                    } catch (RuntimeException | Error e) {
                                        view2.onContactListError("");
                                        throw e;
                                    }
                                }
                                // No return follows the server message above, so this empty error
                                // is sent on every error-body path. The view therefore gets two
                                // error calls whenever the message was parsed.
                                view2.onContactListError("");
                            }

                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            view2.onLoading(false);
                            view2.onContactListError("Network error, please try again later!");
                            try {
                                t.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

        }

    }

    /**
     * Reports either a user or a group using the same id argument. When isGroup is true the id is
     * stored as the group id, otherwise as reportedTo, and the other field stays unset; for
     * example, reportUser("42", true) sends a request whose only target is group "42". The request
     * object goes to sendreport as is, without SUtils serialization. Success calls
     * onContactsLoaded with null, while transport failures and non-200 replies end in
     * onContactListEmpty.
     */
    public void reportUser(String userId, boolean isGroup) {
        if (Utils.isOnline(view2.getContext())) {
            view2.onLoading(true);
            ChatApiService service = RetrofitClient.getApiService(
                    ChatApiService.class);
            ReportRequest reportRequest = new ReportRequest();
            if (isGroup) {
                reportRequest.setGroupId(userId);
            } else {
                reportRequest.setReportedTo(userId);
            }
            ApiCallHelper.enqueueWithErrorHandling(
                    service.sendreport(
                            reportRequest
                    ),
                    new Callback<ResponseBody>() {

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            view2.onLoading(false);
                            view2.onContactListEmpty();
                            try {
                                t.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                            view2.onLoading(false);
                            if (response.body() != null) {

                                if (response.code() == 200 && response.isSuccessful()) {
                                    view2.onContactsLoaded(null);
                                } else {
                                    view2.onContactListEmpty();
                                }

                            } else if (response.errorBody() != null) {

                                // Follows the same pattern as muteUser2 with its own tag. The
                                // error body is read, but the view is told only through
                                // onContactListEmpty, which carries no message.
                                Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "SETREPORT";
                                if (getView() != null) {
                                    getView().onSessionExpired();
                                }
                                ResponseBody responseError = response.errorBody();

                                if (responseError != null) {
                                    try {
                                        String responseString = responseError.string();
                                        JSONObject jsonObject = new JSONObject(responseString);
                                        String serverErrorMessage = jsonObject.optString("reply");
                                        view2.onContactListEmpty();
                                    } catch (IOException | JSONException e) {
                                        e.printStackTrace();
                                    } catch (RuntimeException | Error e) {
                                        view2.onContactListEmpty();
                                        throw e;
                                    }
                                }
                                // Runs on every error-body path, so the view can receive
                                // onContactListEmpty more than once.
                                view2.onContactListEmpty();
                            }
                        }
                    }
            );

        }
    }

    /**
     * Uploads the given contact strings wrapped in a ContactsRequestModel. A good reply is parsed
     * by applyContactsResponse, which reports through onContactsSynced. Unlike the group, mute and
     * report calls, an error reply here neither sets the refresh tag nor calls onSessionExpired.
     */
    public void syncContacts(ArrayList<String> contacts) {
        if (BasicUtils.isOnline(getContext2())) {

            ContactsRequestModel requestModel = new ContactsRequestModel();
            requestModel.setData(contacts);

            ApiCallHelper.enqueueWithErrorHandling(
                    chatApi.syncContactJson(
                            requestModel
                    ),
                    new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            int statusCode = response.code();
                            ResponseBody responseObject = response.body();
                            String statuscode = "" + response.code();

                            if (statusCode == 200 && response.isSuccessful() && responseObject != null) {

                                String responseString = ChatUtility.convertStreamToString(responseObject.byteStream());

                                applyContactsResponse(responseString);

                            } else {
                                ResponseBody responseError = response.errorBody();
                                if (responseError != null) {
                                    try {
                                        String responseString = responseError.string();
                                        JSONObject jsonObject = new JSONObject(responseString);
                                        String serverErrorMessage = jsonObject.optString("reply");
                                        view2.onContactListError(serverErrorMessage);
                                    } catch (IOException | JSONException e) {
                                        e.printStackTrace();
                                    } catch (RuntimeException | Error e) {
                                        view2.onContactListError("");
                                        throw e;
                                    }
                                }
                                // As in muteUser2, this empty error follows even a server message
                                // that was already delivered.
                                view2.onContactListError("");

                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            view2.onContactListError("Network error, please try again later!");
                            try {
                                t.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
        }
    }

}
