/*
 * Realm-storable container for a whole user response. Gson maps the top-level JSON keys onto the
 * flags and ids here, and onto nested Realm objects for the user, token, chat user, status
 * message, settings and address list. Getters and setters only pass values through. Without a
 * primary key, Realm has no key to match a stored copy to an existing row.
 */
package com.syritor.model.response;

import com.syritor.model.chatmodel.api_responsemodel.StatusMessageModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;

public class UserModel extends RealmObject {

    @SerializedName("chatUser")
    private ChatUser chatUser;
    @Expose
    @SerializedName("isMnemonicSet")
    private boolean isMnemonicSet;
    @Expose
    @SerializedName("isNewUser")
    private Boolean isNewUser;
    @SerializedName("statusMessage")
    private StatusMessageModel statusMessage;
    @Expose
    @SerializedName("success")
    private Boolean success;
    @SerializedName("token")
    private Token token;
    @SerializedName("user")
    private User user;
    @SerializedName("userAddresses")
    private RealmList<UserAddresses> userAddresses;
    @Expose
    @SerializedName("userId")
    private String userId;
    /**
     * The JSON key is the singular "userSetting", while the Java field and the UserModelFields
     * paths use "userSettings".
     */
    @SerializedName("userSetting")
    private UserSettings userSettings;
    @Expose
    @SerializedName("verificationCode")
    private String verificationCode;

    public ChatUser getChatUser() {
        return chatUser;
    }

    public void setChatUser(ChatUser chatUser) {
        this.chatUser = chatUser;
    }

    /**
     * Reads and writes isNewUser; the "is" prefix is dropped from the accessor names.
     */
    public Boolean getNewUser() {
        return isNewUser;
    }

    public void setNewUser(Boolean newUser) {
        isNewUser = newUser;
    }

    public StatusMessageModel getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(StatusMessageModel statusMessage) {
        this.statusMessage = statusMessage;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public Token getToken() {
        return token;
    }

    public void setToken(Token token) {
        this.token = token;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public RealmList<UserAddresses> getUserAddresses() {
        return userAddresses;
    }

    public void setUserAddresses(RealmList<UserAddresses> userAddresses) {
        this.userAddresses = userAddresses;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public void setUserSettings(UserSettings userSettings) {
        this.userSettings = userSettings;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public boolean isMnemonicSet() {
        return isMnemonicSet;
    }

    public void setMnemonicSet(boolean mnemonicSet) {
        isMnemonicSet = mnemonicSet;
    }
}
