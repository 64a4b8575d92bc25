/*
 * Carries a group update: the application and self-destruct flags, the self-destruct timing,
 * description, name, pinned message, picture URL and a deleted flag. Three constructors fill
 * different subsets, and unset fields keep Java defaults of false, 0 or null. setGroupName is the
 * only setter, so groupName is the only field that can change after construction.
 */
package com.syritor.model.chatmodel.api_requestmodel;

public class UpdateGroupInfoRequest {

    private boolean applicationRequired;
    private boolean selfDestructEnabled;
    private int selfDestructTiming;
    private String description;
    private String groupName;
    private String pinnedMessage;
    private String profilePicUrl;
    private boolean isDeleted;
    /**
     * Argument order differs from field order: isDeleted comes before selfDestructEnabled and
     * selfDestructTiming, and profilePicUrl comes last.
     */
    public UpdateGroupInfoRequest(boolean applicationRequired, String description,
            String groupName, String pinnedMessage, boolean isDeleted, boolean selfDestructEnabled, int selfDestructTiming, String profilePicUrl) {
        this.applicationRequired = applicationRequired;
        this.description = description;
        this.groupName = groupName;
        this.pinnedMessage = pinnedMessage;
        this.profilePicUrl = profilePicUrl;
        this.selfDestructTiming = selfDestructTiming;
        this.selfDestructEnabled = selfDestructEnabled;
        this.isDeleted = isDeleted;
    }
    /**
     * Sets only the two flags, leaving the strings null, isDeleted false and selfDestructTiming 0.
     */
    public UpdateGroupInfoRequest(boolean selfDestructEnabled, boolean applicationRequired ){
        this.selfDestructEnabled = selfDestructEnabled;
        this.applicationRequired = applicationRequired;
    }
    /**
     * Sets only isDeleted, leaving every other field at its default.
     */
    public UpdateGroupInfoRequest(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getDescription() {
        return description;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getPinnedMessage() {
        return pinnedMessage;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public boolean isApplicationRequired() {
        return applicationRequired;
    }

    public int getSelfDestructTiming() {
        return selfDestructTiming;
    }

    public boolean isSelfDestructEnabled() {
        return selfDestructEnabled;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public boolean isDeleted() {
        return isDeleted;
    }
}
