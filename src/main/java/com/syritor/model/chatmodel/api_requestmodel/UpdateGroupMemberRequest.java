package com.syritor.model.chatmodel.api_requestmodel;

/**
 * Body of the group member update: whether the member is to be an admin of the group.
 */
public class UpdateGroupMemberRequest {

    private boolean isAdmin;

    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }
}
