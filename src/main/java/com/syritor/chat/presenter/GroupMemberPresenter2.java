/*
 * Sends a group member update for a GenericResponseCallback view and hands the raw HTTP response
 * back on success. The request model is converted by SUtils.generateString and sent with the
 * member and group identifiers, and the call is enqueued through
 * ApiCallHelper.enqueueWithErrorHandling.
 */
package com.syritor.chat.presenter;

import com.syritor.api.ApiCallHelper;
import com.syritor.api.RetrofitClient;
import com.syritor.interfaces.chatinterface.ChatApiService;
import com.syritor.interfaces.chatinterface.GenericResponseCallback;
import com.syritor.model.chatmodel.api_requestmodel.UpdateGroupMemberRequest;
import com.syritor.presenter.BasePresenter;
import com.syritor.util.Constants;
import com.syritor.util.SUtils;
import com.syritor.util.Utils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GroupMemberPresenter2 extends BasePresenter<GenericResponseCallback>{

    ChatApiService apiService;

    public GroupMemberPresenter2() {
        // Uses the cached service variant from RetrofitClient.
        apiService = RetrofitClient.getCachedApiService(ChatApiService.class);
    }

    /**
     * Does nothing when offline. Success needs HTTP 200 and a non-null body; any other status that
     * has a body, such as 202, goes to showError with the HTTP reason phrase from
     * response.message().
     */
    public void updateGroupMember(String membersUid,String groupUid,UpdateGroupMemberRequest request) {
        if (Utils.isOnline(getView().getContext())) {
            getView().onLoading(true);


            Call<ResponseBody> call = apiService.updateGroupMember(membersUid,groupUid,SUtils.generateString(request));

            ApiCallHelper.enqueueWithErrorHandling(call,new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    getView().onLoading(false);
                    if (response.body() != null) {
                        if (response.code() == 200 && response.isSuccessful()) {
                            getView().onGenericResponse(response);
                        } else {
                            showError(response.message());
                        }
                    } else if (response.errorBody() != null) {
                        Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "UPDATEGROUPMEMBERDETAILS";
                        getView().onSessionExpired();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A failure clears the loading state and shows the failure message.
                    getView().onLoading(false);
                    showError(t.getMessage());
                }
            });
        }
    }

}
