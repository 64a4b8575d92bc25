/*
 * Loads group details and pages of group members for a group-info screen, and records message
 * views. Data results go to the GroupInfoCallback in view3, while loading state, errors and
 * session expiry go through the base presenter's getView() and showError. Each method calls
 * getView().getContext() for its connectivity check without a null test, so a view must be
 * attached before any call. A reply carrying an error body sets the shared
 * Constants.REFRESH_AUTHTOKEN_CALLBACK_API tag to a per-request name and then calls
 * onSessionExpired.
 */
package com.syritor.chat.presenter;

import android.content.Context;

import com.syritor.BaseApp;
import com.syritor.api.ApiCallHelper;
import com.syritor.api.RetrofitClient;
import com.syritor.interfaces.chatinterface.ChatApiService;
import com.syritor.interfaces.chatinterface.GroupInfoCallback;
import com.syritor.model.chatmodel.api_responsemodel.GroupInfoResponse;
import com.syritor.model.chatmodel.api_responsemodel.GroupMemberListResponse;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.JsonObjectResponse;
import com.syritor.presenter.BasePresenter;
import com.syritor.util.Constants;
import com.syritor.util.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GroupInfoPresenter extends BasePresenter {

    /**
     * Receives loaded data and group errors, while loading and session calls go to getView().
     */
    private GroupInfoCallback view3;
    private ChatApiService chatApi;

    public GroupInfoPresenter(BaseApp app, GroupInfoCallback view, Context con) {
        super(app);

        // The service comes from RetrofitClient.getApiService, not from getCachedApiService as in
        // the other chat presenters.
        chatApi = RetrofitClient.getApiService(
                ChatApiService.class);
        view3 = view;
    }

    /**
     * Records a view of msgId by userId without touching loading state. A transport failure has no
     * effect, and only a reply with an error body does anything, marking the session as expired.
     */
    public void countView(String userId, String msgId) {
        if (Utils.isOnline(getView().getContext())) {

            ApiCallHelper.enqueueWithErrorHandling(
                    chatApi.countView(userId, msgId),
                    new Callback<JsonArrayResponse>() {

                        @Override
                        public void onFailure(Call<JsonArrayResponse> call, Throwable t) {
                        }

                        @Override
                        public void onResponse(Call<JsonArrayResponse> call, Response<JsonArrayResponse> response) {


                            if (response.errorBody() != null) {
                                Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "VIEWCOUNT";
                                getView().onSessionExpired();
                            }
                        }
                    });
        }
    }

    /**
     * Fetches one page of groupId's members, with startAt and range passed unchanged. Only a 200
     * reply with a body reaches onGroupMembersLoaded, which is given the wrapper's object field;
     * other 2xx replies show the HTTP reason phrase through showError.
     */
    public void fetchGroupMembers(String groupId,
                                  int startAt,
                                  int range) {
        if (Utils.isOnline(getView().getContext())) {
            getView().onLoading(true);

            ApiCallHelper.enqueueWithErrorHandling(
                    chatApi.fetchGroupMembers(
                            groupId,
                            startAt,
                            range),
                    new Callback<JsonObjectResponse<GroupMemberListResponse>>() {
                        @Override
                        public void onFailure(Call<JsonObjectResponse<GroupMemberListResponse>> call, Throwable t) {
                            getView().onLoading(false);
                            showError("Network error, please try again later!");
                        }

                        @Override
                        public void onResponse(Call<JsonObjectResponse<GroupMemberListResponse>> call, Response<JsonObjectResponse<GroupMemberListResponse>> response) {
                            getView().onLoading(false);

                            // The catch also covers exceptions thrown by the view callbacks, which
                            // then surface through showError with the exception's message, which
                            // may be null.
                            try {
                                if (response.body() != null) {

                                    if (response.code() == 200) {
                                        view3.onGroupMembersLoaded(response.body().object);
                                    } else {
                                        showError(response.message());
                                    }
                                } else if (response.errorBody() != null) {
                                  Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "FETCHMEMBER";
                                    getView().onSessionExpired();
                                }
                            } catch (Exception e) {
                                showError(e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }
            );
        }
    }


    /**
     * Loads the info for one group. A 200 reply with a body delivers its object to
     * onGroupInfoLoaded, and any other 2xx reply ends with loading switched off and no further
     * callback.
     */
    public void fetchGroupInfo(String groupId) {
        if (Utils.isOnline(getView().getContext())) {
            getView().onLoading(true);

            ApiCallHelper.enqueueWithErrorHandling(
                    chatApi.getGroupInfo(
                            groupId),
                    new Callback<JsonObjectResponse<GroupInfoResponse>>() {
                        @Override
                        public void onFailure(Call<JsonObjectResponse<GroupInfoResponse>> call, Throwable t) {
                            getView().onLoading(false);
                            // A transport failure is reported twice with the same text, once
                            // through the generic showError and once through view3.onGroupError.
                            showError("Network error, please try again later!");
                            view3.onGroupError("Network error, please try again later!");
                        }

                        @Override
                        public void onResponse(Call<JsonObjectResponse<GroupInfoResponse>> call, Response<JsonObjectResponse<GroupInfoResponse>> response) {
                            getView().onLoading(false);

                            try {
                                if (response.body() != null) {

                                    if (response.code() == 200) {
                                        view3.onGroupInfoLoaded(response.body().object);
                                    }
                                } else if (response.errorBody() != null) {
                                   Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "FETCHGROUPINFO";
                                    getView().onSessionExpired();
                                }
                            } catch (Exception e) {
                                showError(e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }
            );
        }
    }
}
