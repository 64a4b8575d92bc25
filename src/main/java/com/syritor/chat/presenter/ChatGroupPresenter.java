/*
 * Drives chat group and channel operations for a ChatRefreshCallback view. It wraps ChatApiService
 * calls and reports loading, refresh, errors and session expiry back through the view. Creating a
 * channel takes two stages: CreateChannelTask first creates the room through
 * ChatService.chatHelper on a background thread, then onPostExecute passes the built
 * CreateGroupRequest to createGroup, which registers the group with the server. Channel name
 * checks report to a separate LoadingCallback, which setChannelNameView must install first.
 */
package com.syritor.chat.presenter;

import android.os.AsyncTask;

import com.syritor.api.RetrofitClient;
import com.syritor.callback.LoadingCallback;
import com.syritor.interfaces.chatinterface.ChatApiService;
import com.syritor.interfaces.chatinterface.ChatRefreshCallback;
import com.syritor.model.chatmodel.api_requestmodel.CreateGroupRequest;
import com.syritor.model.chatmodel.api_requestmodel.DeleteBroadCastRequest;
import com.syritor.model.chatmodel.api_responsemodel.ValidateChannelNameResponse;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.JsonObjectResponse;
import com.syritor.mqtt.MqttPublishData;
import com.syritor.presenter.BasePresenter;
import com.syritor.services.chathelper.ChatService;
import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatConnectionHelper;
import com.syritor.util.Constants;
import com.syritor.util.Utils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatGroupPresenter extends BasePresenter<ChatRefreshCallback> {

    /**
     * Built once per presenter from RetrofitClient.getApiService, and every request in this class
     * goes through it.
     */
    private ChatApiService apiService = RetrofitClient.getApiService(ChatApiService.class);
    /**
     * Receives only validateChannelName results, and stays null until setChannelNameView is
     * called.
     */
    private LoadingCallback channelNameView;

    /**
     * Starts a new CreateChannelTask on each call, because an AsyncTask instance can be executed
     * only once.
     */
    public void createChannel(MqttPublishData publishData) {
        CreateChannelTask mCreateChannelTask = new CreateChannelTask();
        mCreateChannelTask.execute(publishData);
    }

    /**
     * When the device is offline, nothing is sent and the view gets no callback. Success needs
     * HTTP status 201 and a body status of true; a 200 reply with status true, for example, goes
     * to showError with the body message.
     */
    public void createGroup(CreateGroupRequest basicGroupRequest) {
        if (Utils.isOnline(getView().getContext())) {
            getView().onLoading(true);
            apiService.createGroup(basicGroupRequest).enqueue(new Callback<JsonObjectResponse>() {
                @Override
                public void onResponse(Call<JsonObjectResponse> call, Response<JsonObjectResponse> response) {
                    getView().onLoading(false);
                    if (response.body() != null) {
                        if (response.code() == 201 && response.body().status) {
                            getView().onRefresh();
                        } else {
                            showError(response.body().message);
                        }
                    } else if (response.errorBody() != null) {
                        Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "CREATEGROUP";
                        getView().onSessionExpired();
                    }
                }

                @Override
                public void onFailure(Call<JsonObjectResponse> call, Throwable t) {
                    // When the view is null, the loading reset and the message are both skipped.
                    if (getView() != null) {
                        getView().onLoading(false);
                        getView().onMessage("Network error, please try again later!");
                    }
                }
            });
        }
    }

    /**
     * Follows the same flow as createGroup, but success is read from the body's own code field
     * rather than the HTTP status. Code 200 or 201 with status true counts as success; code 200
     * with status false goes to showError.
     */
    public void deleteBroadcast(DeleteBroadCastRequest delayDeleteRequest) {
        if (Utils.isOnline(getView().getContext())) {
            getView().onLoading(true);
            apiService.deleteBroadcast(delayDeleteRequest).enqueue(new Callback<JsonArrayResponse>() {
                @Override
                public void onResponse(Call<JsonArrayResponse> call, Response<JsonArrayResponse> response) {
                    getView().onLoading(false);
                    if (response.body() != null) {
                        if ((response.body().code == 200 || response.body().code == 201) && response.body().status) {
                            getView().onRefresh();
                        } else {
                            showError(response.body().message);
                        }
                    } else if (response.errorBody() != null) {
                        Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "DELETEBROADCASTPRESENTER";
                        getView().onSessionExpired();
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse> call, Throwable t) {
                    if (getView() != null) {
                        getView().onLoading(false);
                        getView().onMessage("Network error, please try again later!");
                    }
                }
            });
        }
    }

    public void setChannelNameView(LoadingCallback callback) {
        this.channelNameView = callback;
    }

    /**
     * Has no online check and shows no loading indicator. The reply is used only when the body
     * exists and its list is non-empty, and the first element's availability goes to
     * channelNameView. So setChannelNameView must have been called before a successful reply
     * arrives, and an empty list with no error body produces no callback.
     */
    public void validateChannelName(String topic) {
        apiService.validateChannelName(topic).enqueue(new Callback<JsonArrayResponse<ValidateChannelNameResponse>>() {
            @Override
            public void onResponse(Call<JsonArrayResponse<ValidateChannelNameResponse>> call, Response<JsonArrayResponse<ValidateChannelNameResponse>> response) {
                String logMessage = "onResponse: " + response;
                if (response.body() != null && response.body().list.size() > 0) {
                    if (response.body().code == 200 && response.body().status) {
                        channelNameView.onLoadingChanged(response.body().list.get(0).getAvailable());
                    } else {
                        showError(response.body().message);
                    }
                } else if (response.errorBody() != null) {
                    Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "VALIDATECHANNELNAME";
                    getView().onSessionExpired();
                }
            }

            @Override
            public void onFailure(Call<JsonArrayResponse<ValidateChannelNameResponse>> call, Throwable t) {
                // Failures are only printed, and neither the view nor channelNameView is told.
                String logMessage = "onFailure: " + t.getLocalizedMessage();
                t.printStackTrace();
            }
        });
    }

    /**
     * pendingRequest is written in doInBackground and read in onPostExecute, which AsyncTask runs
     * on the main thread after the background work ends; this field carries the request between
     * the two.
     */
    class CreateChannelTask extends AsyncTask<MqttPublishData, String, String> {
        /**
         * Stays null unless the room was created, and onPostExecute uses that to decide whether to
         * call createGroup.
         */
        private CreateGroupRequest pendingRequest;

        @Override
        protected String doInBackground(MqttPublishData... mqttPublishData) {
            try {
                MqttPublishData channel = mqttPublishData[0];
                ArrayList<String> users = channel.getItems();
                ChatConnectionHelper chatHelper = ChatService.chatHelper;
                // The server request is built only when the helper exists and createRoom returns
                // true; otherwise the task ends with only the loading state cleared.
                if (chatHelper != null && chatHelper.createRoom(channel.getDescription(), channel.getTopic(), channel.getSummary(), channel.getItems())) {
                    CreateGroupRequest request = new CreateGroupRequest();
                    // The current XMPP user is appended only after createRoom has run, so the
                    // request's user list holds the selected items plus this user.
                    users.add(AppPref.getXMPPUser());
                    request.setUsers(users);
                    request.setGroupUId(channel.getDescription());
                    request.setGroupName(channel.getTopic());
                    request.setDescription(channel.getSummary());
                    request.setProfilePicUrl(channel.getSubtitle());
                    request.setPrivate(true);
                    request.setGroupType("channel");
                    // The private flag that is sent ends as channel.isSelected().
                    request.setPrivate(channel.isSelected());
                    pendingRequest = request;
                }
            } catch (Exception e) {
                // Any exception leaves pendingRequest null, so no group request is sent.
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            // Clears the loading state set in onPreExecute. createGroup sets it again if it runs
            // and the device is online.
            getView().onLoading(false);
            if (pendingRequest != null) {
                createGroup(pendingRequest);
            }
        }

        @Override
        protected void onPreExecute() {
            getView().onLoading(true);
        }
    }
}
