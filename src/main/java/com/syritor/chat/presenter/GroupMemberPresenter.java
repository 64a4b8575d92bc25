/*
 * Adds users to a chat group and removes a user from it, driving a DataResponseCallback view
 * through loading, success, error and session-expiry calls. Both methods follow the same steps:
 * check connectivity through the view's context, show loading, enqueue the request on the cached
 * chat service, then hide loading at the start of either callback. A reply with an error body sets
 * the shared refresh tag and calls onSessionExpired. A 2xx reply outside the accepted codes shows
 * the HTTP reason phrase instead.
 */
package com.syritor.chat.presenter;

import com.syritor.api.ApiCallHelper;
import com.syritor.api.RetrofitClient;
import com.syritor.interfaces.chatinterface.ChatApiService;
import com.syritor.interfaces.chatinterface.DataResponseCallback;
import com.syritor.model.chatmodel.api_requestmodel.UserList;
import com.syritor.presenter.BasePresenter;
import com.syritor.util.Constants;
import com.syritor.util.SUtils;
import com.syritor.util.Utils;

import okhttp3.ResponseBody;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GroupMemberPresenter extends BasePresenter<DataResponseCallback> {

    /**
     * Package-visible, and set once in the constructor from the cached service.
     */
    ChatApiService chatApi;

    public GroupMemberPresenter() {
        chatApi = RetrofitClient.getCachedApiService(ChatApiService.class);
    }

    /**
     * Wraps userList in a UserList and sends it serialized by SUtils.generateString. Both 200 and
     * 201 count as success, and the raw Retrofit Response is passed to onMembersAdded. A view must
     * be attached, because getView() is dereferenced before anything else.
     */
    public void addMembers(String groupId, List<String> userList) {
        if (Utils.isOnline(getView().getContext())) {
            getView().onLoading(true);
            UserList users = new UserList();
            users.setUsers(userList);

            ApiCallHelper.enqueueWithErrorHandling(
                    chatApi.addMemberInGroup(
                            groupId,
                            SUtils.generateString(users)),
                    new Callback<ResponseBody>() {

                        // A failure hides loading and shows the failure message.
                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            getView().onLoading(false);
                            showError(t.getMessage());
                        }

                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            getView().onLoading(false);
                            // A reply with neither a body nor an error body produces no further
                            // callback once loading is hidden.
                            if (response.body() != null) {

                                if (response.code() == 201 || response.code() == 200) {
                                    getView().onMembersAdded(response);
                                } else {
                                    showError(response.message());
                                }
                            } else if (response.errorBody() != null) {
                               Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "ADDMEMBER";
                                getView().onSessionExpired();
                            }
                        }
                    }
            );
        }
    }


    /**
     * Unlike addMembers, only a 200 counts as success here, and the raw Response goes to
     * onDataSuccess instead of onMembersAdded.
     */
    public void removeMember(String groupId, String userId) {
        if (Utils.isOnline(getView().getContext())) {
            getView().onLoading(true);

            ApiCallHelper.enqueueWithErrorHandling(
                    chatApi.removeMemberFromGroup(
                            groupId,
                            userId),
                    new Callback<ResponseBody>() {

                        // As with adding, a failure hides loading and shows the failure message.
                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            getView().onLoading(false);
                            showError(t.getMessage());
                        }

                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            getView().onLoading(false);
                            if (response.body() != null) {

                                if (response.code() == 200) {
                                    getView().onDataSuccess(response);
                                } else {
                                    showError(response.message());
                                }
                            } else if (response.errorBody() != null) {
                                Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "REMOVEMEMBER";
                                getView().onSessionExpired();
                            }
                        }
                    }
            );
        }
    }
}
