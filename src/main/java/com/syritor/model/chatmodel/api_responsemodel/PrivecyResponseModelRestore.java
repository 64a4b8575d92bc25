package com.syritor.model.chatmodel.api_responsemodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The user's saved privacy settings (GET privacy/get-settings). Each String holds who may see that
 * item ("everyone", "nobody" or my contacts); read receipts is a flag, null when absent.
 */
public class PrivecyResponseModelRestore {

    @SerializedName("onlineDisplay")
    @Expose
    private String onlineDisplay;

    @SerializedName("readReceipts")
    @Expose
    private Boolean readReceipts;

    @SerializedName("lastSeen")
    @Expose
    private String lastSeen;

    @SerializedName("profilePic")
    @Expose
    private String profilePic;

    @SerializedName("statusMsg")
    @Expose
    private String statusMsg;

    public String getLastSeen() {
        return lastSeen;
    }

    public String getOnlineDisplay() {
        return onlineDisplay;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public Boolean getReadReceipts() {
        return readReceipts;
    }

    public String getStatusMsg() {
        return statusMsg;
    }
}
