package com.syritor.model.chatmodel.api_responsemodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Details of a group, broadcast or channel (GET chat-group/group/{id}): the group itself and the
 * asking user's own membership in it (null when not a member).
 */
public class GroupInfoResponse {

    @SerializedName("groupInfo")
    @Expose
    private GroupInfo groupInfo;

    @SerializedName("myInfo")
    @Expose
    private GroupMemberListResponse.Members myInfo;

    public GroupInfo getGroupInfo() {
        return groupInfo;
    }

    public GroupMemberListResponse.Members getMyInfo() {
        return myInfo;
    }

    /**
     * The group's settings. groupType is "group", "broadcast" or "channel"; groupLeader is the
     * member who created it.
     */
    public static class GroupInfo {

        @SerializedName("groupName")
        @Expose
        private String groupName;

        @SerializedName("groupType")
        @Expose
        private String groupType;

        @SerializedName("description")
        @Expose
        private String description;

        @SerializedName("profilePicUrl")
        @Expose
        private String profilePicUrl;

        @SerializedName("ownerName")
        @Expose
        private String ownerName;

        @SerializedName("createdAt")
        @Expose
        private String createdAt;

        @SerializedName("groupLeader")
        @Expose
        private GroupMemberListResponse.Members groupLeader;

        @SerializedName("isPrivate")
        @Expose
        private boolean isPrivate;

        @SerializedName("applicationRequired")
        @Expose
        private boolean applicationRequired;

        @SerializedName("selfDestructEnabled")
        @Expose
        private boolean selfDestructEnabled;

        /**
         * Seconds after which a message in the group destroys itself.
         */
        @SerializedName("selfDestructTiming")
        @Expose
        private int selfDestructTiming;

        public boolean getApplicationRequired() {
            return applicationRequired;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getDescription() {
            return description;
        }

        public GroupMemberListResponse.Members getGroupLeader() {
            return groupLeader;
        }

        public String getGroupName() {
            return groupName;
        }

        public String getGroupType() {
            return groupType;
        }

        public boolean getIsPrivate() {
            return isPrivate;
        }

        public String getOwnerName() {
            return ownerName;
        }

        public String getProfilePicUrl() {
            return profilePicUrl;
        }

        public boolean getSelfDestructEnabled() {
            return selfDestructEnabled;
        }

        public void setSelfDestructTiming(int selfDestructTiming) {
            this.selfDestructTiming = selfDestructTiming;
        }
    }
}
