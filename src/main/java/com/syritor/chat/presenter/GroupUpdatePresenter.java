/*
 * Saves edited group details, with one path for a member's changes and one for the owner's. Each
 * path serializes its request object with SUtils.generateString and sends it on the cached chat
 * service. Both methods show loading on the ChatActionCallback and hide it first in either
 * callback. Only a 200 reply with a body counts as success; other 2xx replies show the HTTP reason
 * phrase, and transport failures show a fixed network message. A reply with an error body sets the
 * shared refresh tag to the method's own value and calls onSessionExpired.
 */
package com.syritor.chat.presenter;

import com.syritor.api.ApiCallHelper;
import com.syritor.api.RetrofitClient;
import com.syritor.interfaces.chatinterface.ChatActionCallback;
import com.syritor.interfaces.chatinterface.ChatApiService;
import com.syritor.model.chatmodel.api_requestmodel.UpdateGroupInfoByMember;
import com.syritor.model.chatmodel.api_requestmodel.UpdateGroupInfoRequest;
import com.syritor.presenter.BasePresenter;
import com.syritor.util.Constants;
import com.syritor.util.SUtils;
import com.syritor.util.Utils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GroupUpdatePresenter extends BasePresenter<ChatActionCallback> {

    /**
     * Set once in the constructor and shared by both update calls.
     */
    private ChatApiService chatApi;

    public GroupUpdatePresenter() {
        chatApi = RetrofitClient.getCachedApiService(ChatApiService.class);
    }

    /**
     * A view must be attached, because getView() is used for the connectivity check with no null
     * test. On success the raw Retrofit Response is handed to the view.
     */
    public void updateGroupInfoByMember(String groupId, UpdateGroupInfoByMember updateGroupInfoByMemberRequest) {
        if (Utils.isOnline(getView().getContext())) {
            getView().onLoading(true);

            ApiCallHelper.enqueueWithErrorHandling(
                    chatApi.updateGroupInfoByMember(
                            groupId,
                            SUtils.generateString(updateGroupInfoByMemberRequest)),
                    new Callback<ResponseBody>() {

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            getView().onLoading(false);
                            showError("Network error, please try again later!");
                        }

                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            getView().onLoading(false);

                            // Retrofit sets a body only on 2xx replies, so the inner else handles
                            // 2xx codes other than 200.
                            if (response.body() != null) {

                                if (response.code() == 200) {
                                    // A member's save goes to onMemberChangesSaved, while the
                                    // owner path uses onActionSucceeded.
                                    getView().onMemberChangesSaved(response);
                                } else {
                                    showError(response.message());
                                }
                            } else if (response.errorBody() != null) {

                                Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "UPDATEGROUPINFOBYMEMBER";
                                getView().onSessionExpired();
                            }
                        }
                    }
            );
        }
    }

    /**
     * Same flow as the member update, but an UpdateGroupInfoRequest is sent to the owner endpoint.
     */
    public void updateGroupInfoByOwner(String groupId, UpdateGroupInfoRequest updateGroupInfoRequest) {
        if (Utils.isOnline(getView().getContext())) {
            getView().onLoading(true);

            ApiCallHelper.enqueueWithErrorHandling(
                    chatApi.updateGroupInfoByOwner(
                            groupId,
                            SUtils.generateString(
                                    updateGroupInfoRequest)
                    ),
                    new Callback<ResponseBody>() {

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            getView().onLoading(false);
                            showError("Network error, please try again later!");
                        }

                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            getView().onLoading(false);

                            if (response.body() != null) {

                                if (response.code() == 200) {
                                    getView().onActionSucceeded(response);
                                } else {
                                    showError(response.message());
                                }
                            } else if (response.errorBody() != null) {
                               // The two update paths write different values into the same shared
                               // tag field.
                               Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "UPDATEGROUPINFOBYOWNER";
                                getView().onSessionExpired();


                            }
                        }
                    }
            );
        }
    }
}
