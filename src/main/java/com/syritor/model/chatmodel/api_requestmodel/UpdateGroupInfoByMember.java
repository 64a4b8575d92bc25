/*
 * Carries the group details a member may update: the application flag, description, name, pinned
 * message and picture URL. The constructor sets every field, and with only getters present, the
 * values cannot change afterwards.
 */
package com.syritor.model.chatmodel.api_requestmodel;

public class UpdateGroupInfoByMember {

    private boolean applicationRequired;
    private String description;
    private String groupName;
    private String pinnedMessage;
    private String profilePicUrl;
    /**
     * Arguments follow field order, with profilePicUrl last, and are stored without checks, so
     * null strings pass through as given.
     */
    public UpdateGroupInfoByMember(boolean applicationRequired, String description,
            String groupName, String pinnedMessage, String profilePicUrl) {
        this.applicationRequired = applicationRequired;
        this.description = description;
        this.groupName = groupName;
        this.pinnedMessage = pinnedMessage;
        this.profilePicUrl = profilePicUrl;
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
}
