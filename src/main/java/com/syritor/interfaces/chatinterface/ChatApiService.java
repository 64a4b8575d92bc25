/*
 * Declares the Retrofit calls behind chat: blocking and muting, group membership and settings,
 * contact sync, reports, privacy toggles, status messages, view counts and channel search. Many
 * calls return the raw OkHttp ResponseBody, so the caller parses the JSON itself; others use
 * JsonArrayResponse or JsonObjectResponse wrappers. Paths without a leading slash resolve under
 * the base URL's path, while the report call's leading slash makes it resolve from the host root.
 */
package com.syritor.interfaces.chatinterface;

import com.syritor.model.chatmodel.api_requestmodel.ChangeLanguageRequest;
import com.syritor.model.chatmodel.api_requestmodel.ContactsRequestModel;
import com.syritor.model.chatmodel.api_requestmodel.CreateGroupRequest;
import com.syritor.model.chatmodel.api_requestmodel.DeleteBroadCastRequest;
import com.syritor.model.chatmodel.api_requestmodel.PrivecyRequest;
import com.syritor.model.chatmodel.api_requestmodel.ReportRequest;
import com.syritor.model.chatmodel.api_responsemodel.Group;
import com.syritor.model.chatmodel.api_responsemodel.GroupInfoResponse;
import com.syritor.model.chatmodel.api_responsemodel.GroupMemberListResponse;
import com.syritor.model.chatmodel.api_responsemodel.PrivecyResponseModel;
import com.syritor.model.chatmodel.api_responsemodel.PrivecyResponseModelRestore;
import com.syritor.model.chatmodel.api_responsemodel.StatusMessageResponseModel;
import com.syritor.model.chatmodel.api_responsemodel.ValidateChannelNameResponse;
import com.syritor.model.request.RequestDataBody;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.JsonObjectResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ChatApiService {

    /**
     * Returns raw JSON, and the caller parses the blocked list itself.
     */
    @GET("chat/api/v1/chat-block/user")
    Call<ResponseBody> getBlockedUserList();


    /**
     * Both the block status and the user name go into the path, and no body is sent.
     */
    @POST("chat/api/v1/chat-block/{blockStatus}/user/{userName}")
    Call<ResponseBody> blockUser(@Path("blockStatus") String blockStatus, @Path("userName") String userName);


    @POST("chat/api/v1/chat/mute-notification")
    Call<ResponseBody> muteUser(@Body RequestDataBody body);

    /**
     * Returns a paged member list. page and perPage are primitive ints, so both always appear in
     * the query.
     */
    @GET("chat/api/v1/chat-group/group/{groupUId}/members")
    Call<JsonObjectResponse<GroupMemberListResponse>> fetchGroupMembers(@Path("groupUId") String groupUId, @Query("page") int page, @Query("perPage") int perPage);

    /**
     * Members can be added two ways: through invite here, or directly through the /user endpoint
     * below. Both sit under the admin path and both take a RequestDataBody.
     */
    @POST("chat/api/v1/chat-group/admin/group/{groupUId}/invite")
    Call<ResponseBody> addMemberInGroupViaInvite(@Path("groupUId") String groupUId, @Body RequestDataBody body);

    @POST("chat/api/v1/chat-group/admin/group/{groupUId}/user")
    Call<ResponseBody> addMemberInGroup(@Path("groupUId") String groupUId, @Body RequestDataBody body);

    /**
     * Removes a member named in the path, using a DELETE with no body.
     */
    @DELETE("chat/api/v1/chat-group/admin/group/{groupUId}/user/{userName}")
    Call<ResponseBody> removeMemberFromGroup(@Path("groupUId") String groupUId, @Path("userName") String userName);


    /**
     * Reads the group's details into a GroupInfoResponse inside an object wrapper.
     */
    @GET("chat/api/v1/chat-group/group/{groupUId}")
    Call<JsonObjectResponse<GroupInfoResponse>> getGroupInfo(@Path("groupUId") String groupUId);

    @GET("chat/api/v1/chat-group/my-group/#api-group-fetchMyGroups")
    Call<ResponseBody> getGroupList(@Query("page") int page, @Query("perPage") int perPage);

    /**
     * Sends the mute change by PUT to the group's my-info path.
     */
    @PUT("chat/api/v1/chat-group/group/{groupUId}/my-info")
    Call<ResponseBody> setMuteStatus(@Path("groupUId") String groupUId, @Body RequestDataBody body);

    /**
     * A PUT on the owner path that changes one member, named in the path, using fields from the
     * body.
     */
    @PUT("chat/api/v1/chat-group/owner/group/{groupUId}/user/{userName}")
    Call<ResponseBody> updateGroupMember(@Path("groupUId") String groupUId, @Path("userName") String userName, @Body RequestDataBody body);

    /**
     * Group info can be updated through two paths, this plain one and the owner one below, and the
     * caller picks which one to use.
     */
    @PUT("chat/api/v1/chat-group/group/{groupUId}")
    Call<ResponseBody> updateGroupInfoByMember(@Path("groupUId") String groupUId, @Body RequestDataBody body);

    @PUT("chat/api/v1/chat-group/owner/group/{groupUId}")
    Call<ResponseBody> updateGroupInfoByOwner(@Path("groupUId") String groupUId, @Body RequestDataBody body);


    /**
     * Returns the wrapper with no type argument, so the payload is not bound to a model type.
     */
    @POST("chat/api/v1/chat-group/group")
    Call<JsonObjectResponse> createGroup(@Body CreateGroupRequest createGroupRequest);


    @POST("chat/api/v1/chat-group/delete-broadcast")
    Call<JsonArrayResponse> deleteBroadcast(@Body DeleteBroadCastRequest deleteBroadCastRequest);

    /**
     * Reads the synced contacts as raw JSON, while syncContactJson below posts a
     * ContactsRequestModel to the sync-all path.
     */
    @GET("users/api/v1/contact-sync/synced")
    Call<ResponseBody> getContactJson();


    @POST("users/api/v1/contact-sync/sync-all")
    Call<ResponseBody> syncContactJson(@Body ContactsRequestModel contactsRequestModel);


    @GET("common/api/v1/support/time")
    Call<ResponseBody> getServerTime();

    //Report a user
    @POST("/common/api/v1/support/report")
    Call<ResponseBody> sendreport(@Body ReportRequest reportRequest);


    /**
     * Each privacy setter posts a PrivecyRequest to its own privacy path and gets back a
     * JsonArrayResponse of PrivecyResponseModel.
     */
    @POST("chat/api/v1/privacy/read-receipts")
    Call<JsonArrayResponse<PrivecyResponseModel>> setReadReceiptPrivecy(@Body PrivecyRequest privacyStatus);

    @POST("chat/api/v1/privacy/profile-pic")
    Call<JsonArrayResponse<PrivecyResponseModel>> setProfilepicPrivecy(@Body PrivecyRequest privacyStatus);

    @POST("chat/api/v1/privacy/last-seen")
    Call<JsonArrayResponse<PrivecyResponseModel>> setChatLastSeen(@Body PrivecyRequest privacyStatus);

    @POST("chat/api/v1/privacy/status")
    Call<JsonArrayResponse<PrivecyResponseModel>> setStatusPrivecy(@Body PrivecyRequest privacyStatus);

    @POST("chat/api/v1/privacy/online-display")
    Call<JsonArrayResponse<PrivecyResponseModel>> setOnlinePrivacy(@Body PrivecyRequest privacyStatus);

    /**
     * The name is overloaded. This GET reads the settings as PrivecyResponseModelRestore, while
     * the version that takes a PrivecyRequest posts to check-contact-privacy.
     */
    @GET("chat/api/v1/privacy/get-settings")
    Call<JsonArrayResponse<PrivecyResponseModelRestore>> getPrivecySettings();




    //get settings
    @POST("chat/api/v1/privacy/check-contact-privacy")
    Call<JsonArrayResponse<PrivecyResponseModel>> getPrivecySettings(@Body PrivecyRequest  request);

    //    Status Message
    @GET("chat/api/v1/status-message/list")
    Call<JsonArrayResponse<StatusMessageResponseModel>> getstatusmesage();

    //    Add Status Message
    @POST("chat/api/v1/status-message")
    Call<JsonArrayResponse<StatusMessageResponseModel>> addStatusMessage(@Body RequestDataBody body);

    //    updateStatusMessage
    @PUT("chat/api/v1/status-message/{statusId}")
    Call<JsonArrayResponse<StatusMessageResponseModel>> updateStatusMessage(@Path("statusId") String groupUId, @Body RequestDataBody body);

    //    DeleteStatusMessage
    @DELETE("chat/api/v1/status-message/{statusId}")
    Call<JsonArrayResponse<StatusMessageResponseModel>> deleteStatusMessage(@Path("statusId") String body);

    /**
     * The type query value is passed as given, and a null status would leave it out of the query.
     * The reply uses the untyped wrapper.
     */
    @GET("chat/api/v1/chat-view/{groupUId}")
    Call<JsonArrayResponse> countView(@Path("groupUId") String groupUId, @Query("type") String status);

    //     validateChannelName
    @GET("chat/api/v1/chat-group/validate-channel/{channelId}")
    Call<JsonArrayResponse<ValidateChannelNameResponse>> validateChannelName(@Path("channelId") String channelId);

    //  search public channel
    @GET("chat/api/v1/chat-group/search-channel")
    Call<JsonArrayResponse<Group>> searchPublicChannel(@Query("searchString") String searchString);

    //    all subscribed channels
    @GET("chat/api/v1/chat-group/my-channel")
    Call<JsonArrayResponse<Group>> getAllSubscribedChannel();

    /**
     * Posts a ChangeLanguageRequest and reads the untyped JsonObjectResponse wrapper.
     */
    @POST("chat/api/v1/status-message/changeStatusMsgLang")
    Call<JsonObjectResponse> setDefaultLanguage(@Body ChangeLanguageRequest changeLanguageRequest);


}
