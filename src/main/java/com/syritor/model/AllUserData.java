/*
 * Holds one user's account data as a Realm object that Gson can also fill from or write to JSON.
 * Every key except the address list comes from AllUserDataFields, so one string names both the
 * JSON key and, because it equals the Java field name, the Realm column that RealmMigrations
 * creates. Nested objects (token, user, settings, chat user, status message) are stored as Realm
 * links and the addresses as a Realm list, all tied to one row per userId.
 */
package com.syritor.model;

import com.syritor.model.chatmodel.api_responsemodel.StatusMessageModel;
import com.syritor.model.response.ChatUser;
import com.syritor.model.response.Token;
import com.syritor.model.response.User;
import com.syritor.model.response.UserAddresses;
import com.syritor.model.response.UserSettings;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class AllUserData extends RealmObject {

    /**
     * Boxed Booleans stay null when the JSON omits the key, and the migration declares these
     * columns with Boolean.class, so they are nullable in Realm as well.
     */
    @SerializedName(AllUserDataFields.SUCCESS)
    @Expose
    private Boolean success;
    @SerializedName(AllUserDataFields.IS_NEW_USER)
    @Expose
    private Boolean isNewUser;
    @SerializedName(AllUserDataFields.VERIFICATION_CODE)
    @Expose
    private String verificationCode;
    /**
     * Primary key of the Realm row, so a Realm holds at most one stored AllUserData per userId;
     * the migration declares the same key on this column.
     */
    @SerializedName(AllUserDataFields.USER_ID)
    @PrimaryKey
    @Expose
    private String userId;
    @SerializedName(AllUserDataFields.TOKEN.$)
    @Expose
    private Token token;
    @SerializedName(AllUserDataFields.USER.$)
    @Expose
    private User user;
    @SerializedName(AllUserDataFields.USER_SETTING.$)
    @Expose
    private UserSettings userSetting;
    @SerializedName(AllUserDataFields.CHAT_USER.$)
    @Expose
    private ChatUser chatUser;
    @SerializedName(AllUserDataFields.STATUS_MESSAGE.$)
    @Expose
    private StatusMessageModel statusMessage;

    /**
     * The JSON key here is the literal "UserAddresses", while the Realm column is named after the
     * Java field, "userAddresses", which is what the migration adds as USER_ADDRESSES.$.
     */
    @SerializedName("UserAddresses")
    @Expose
    private RealmList<UserAddresses> userAddresses;

    @SerializedName(AllUserDataFields.IS_MNEMONIC_SET)
    @Expose
    private Boolean isMnemonicSet;


    /**
     * Starts with no address list, so getUserAddresses returns null until a list is set or
     * deserialized, and callers must check for null.
     */
    public AllUserData() {
        userAddresses = null;
    }

    public Boolean getIsMnemonicSet() {
        return isMnemonicSet;
    }

    public void setIsMnemonicSet(Boolean isMnemonicSet) {
        this.isMnemonicSet = isMnemonicSet;
    }


    public UserSettings getUserSetting() {
        return userSetting;
    }

    public void setUserSetting(UserSettings userSetting) {
        this.userSetting = userSetting;
    }

    public ChatUser getChatUser() {
        return chatUser;
    }

    public void setChatUser(ChatUser chatUser) {
        this.chatUser = chatUser;
    }

    public StatusMessageModel getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(StatusMessageModel statusMessage) {
        this.statusMessage = statusMessage;
    }

    public Boolean getIsNewUser() {
        return isNewUser;
    }

    public void setIsNewUser(Boolean isNewUser) {
        this.isNewUser = isNewUser;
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

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public RealmList<UserAddresses> getUserAddresses() {
        return userAddresses;
    }

    public void setUserAddresses(RealmList<UserAddresses> userAddresses) {
        this.userAddresses = userAddresses;
    }
}
