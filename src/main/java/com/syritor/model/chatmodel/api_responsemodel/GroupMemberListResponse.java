package com.syritor.model.chatmodel.api_responsemodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a group's members (GET chat-group/.../members?page&perPage) and the group's total
 * member count.
 */
public class GroupMemberListResponse {

    @SerializedName("members")
    @Expose
    private List<Members> members;

    @SerializedName("membersCount")
    @Expose
    private int membersCount;

    public List<Members> getMembers() {
        return members;
    }

    public int getMembersCount() {
        return membersCount;
    }

    /**
     * One member of a group: the XMPP user id, the user name (phone number), profile picture key
     * and the member's role and state in the group.
     */
    public static class Members {

        @SerializedName("userId")
        @Expose
        private String userId;

        @SerializedName("userName")
        @Expose
        private String userName;

        @SerializedName("profilePic")
        @Expose
        private String profilePic;

        @SerializedName("isAdmin")
        @Expose
        private boolean isAdmin;

        @SerializedName("isLeader")
        @Expose
        private boolean isLeader;

        @SerializedName("isBlocked")
        @Expose
        private boolean isBlocked;

        @SerializedName("isMute")
        @Expose
        private boolean isMute;

        public String getProfilePic() {
            return profilePic;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public boolean isAdmin() {
            return isAdmin;
        }

        public boolean isBlocked() {
            return isBlocked;
        }

        public boolean isLeader() {
            return isLeader;
        }

        public void setAdmin(boolean admin) {
            isAdmin = admin;
        }

        public void setBlocked(boolean blocked) {
            isBlocked = blocked;
        }

        public void setMute(boolean mute) {
            isMute = mute;
        }
    }
}
