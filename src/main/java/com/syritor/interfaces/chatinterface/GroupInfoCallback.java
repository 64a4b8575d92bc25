/*
 * Delivers group details and member lists as the GroupInfoResponse and GroupMemberListResponse
 * models that ChatApiService's group calls return, or an error message.
 */
package com.syritor.interfaces.chatinterface;

import com.syritor.callback.BaseCallback;
import com.syritor.model.chatmodel.api_responsemodel.GroupInfoResponse;
import com.syritor.model.chatmodel.api_responsemodel.GroupMemberListResponse;

public interface GroupInfoCallback extends BaseCallback {
    void onGroupInfoLoaded(GroupInfoResponse groupInfo);
    void onGroupMembersLoaded(GroupMemberListResponse memberList);
    void onGroupError(String errorMessage);
}
