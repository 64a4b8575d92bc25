package com.syritor.model.chatmodel.api_responsemodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Element of the reply to the privacy setting calls. The setters' callers read only the envelope
 * (status, code, message); the reply to check-contact-privacy tells, for the asking user, which of
 * the contact's items that user may see (ChatActivity reads it).
 */
public class PrivecyResponseModel {

    @SerializedName("lastSeenVisible")
    @Expose
    private boolean lastSeenVisible;

    @SerializedName("profilePicVisible")
    @Expose
    private boolean profilePicVisible;

    @SerializedName("statusMsgVisible")
    @Expose
    private boolean statusMsgVisible;

    @SerializedName("onlineDisplayVisible")
    @Expose
    private boolean onlineDisplayVisible;

    @SerializedName("readReceipts")
    @Expose
    private boolean readReceipts;

    public boolean isLastSeenVisible() {
        return lastSeenVisible;
    }

    public boolean isProfilePicVisible() {
        return profilePicVisible;
    }

    public boolean isStatusMsgVisible() {
        return statusMsgVisible;
    }

    public boolean isOnlineDisplayVisible() {
        return onlineDisplayVisible;
    }

    public boolean isReadReceipts() {
        return readReceipts;
    }
}
