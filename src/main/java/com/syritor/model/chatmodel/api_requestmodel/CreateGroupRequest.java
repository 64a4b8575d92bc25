/*
 * Carries the fields for creating a group: title, name, id, type, member list, two boolean flags,
 * description and picture URL. Every field has a plain getter and setter with no checks. Strings
 * and the user list stay null and the flags stay false until set.
 */
package com.syritor.model.chatmodel.api_requestmodel;

import java.util.ArrayList;

public class CreateGroupRequest {

    private String title;
    private String groupName;
    private String groupUId;
    private String groupType;
    /**
     * Null until setUsers is called, and setUsers stores the caller's list itself rather than a
     * copy, so later edits to that list show up here.
     */
    private ArrayList<String> users = null;
    private boolean applicationRequired;
    private boolean isPrivate;
    private String description;
    private String profilePicUrl;

    public String getDescription() {
        return description;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupUId() {
        return groupUId;
    }

    /**
     * Returns the groupType string set by setGroupType, or null before that.
     */
    public String isGroupType() {
        return groupType;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<String> getUsers() {
        return users;
    }

    public boolean isApplicationRequired() {
        return applicationRequired;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setApplicationRequired(boolean applicationRequired) {
        this.applicationRequired = applicationRequired;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public void setGroupUId(String groupUId) {
        this.groupUId = groupUId;
    }

    /**
     * Writes the isPrivate field that isPrivate() returns.
     */
    public void setPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUsers(ArrayList<String> users) {
        this.users = users;
    }
}
