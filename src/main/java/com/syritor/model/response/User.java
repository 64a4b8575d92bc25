/*
 * Stores a user profile as a Realm object keyed by id, with userName indexed. Gson fills the
 * profile fields from the JSON keys; links to addresses, chat data, the token, settings and status
 * message are set through setters. getFirstName and getStatusMessage return fallbacks instead of
 * null, and the other getters return fields as stored.
 */
package com.syritor.model.response;

import com.syritor.model.chatmodel.api_responsemodel.StatusMessageModel;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

public class User extends  RealmObject {
    private UserAddresses userAddresses;
    private String userId;
    private ChatUser chatUser;
    private Token token;

    /**
     * The Realm primary key, so one stored row exists per id.
     */
    @SerializedName("id")
    @PrimaryKey
    private String id;

    @SerializedName("firstName")
    private String firstName;

    @SerializedName("lastName")
    private String lastName;

    @SerializedName("role")
    private String role;

    /**
     * Stored as text here, unlike the numeric phone fields in the OTP replies, so leading zeros
     * survive.
     */
    @SerializedName("phoneNo")
    private String phoneNo;

    @SerializedName("email")
    private String email;

    @SerializedName("countryCode")
    private String countryCode;

    @SerializedName("legalName")
    private String legalName;
    /**
     * Indexed so that Realm queries matching on userName run faster.
     */
    @SerializedName("userName")
    @Index
    private String userName;

    @SerializedName("isPhoneVerified")
    private boolean isPhoneVerified;
    @SerializedName("isEmailVerified")
    private boolean isEmailVerified;
    @SerializedName("createdAt")
    private String createdAt;

    private UserSettings userSettings;
    private StatusMessageModel statusMessage;

    /**
     * Realm needs a public no-argument constructor to create instances.
     */
    public User() {

    }

    public ChatUser getChatUser() {
        return chatUser;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Returns "" when firstName is null, so joining it into a display name never shows "null";
     * getLastName has no such fallback.
     */
    public String getFirstName() {
        if (firstName != null) {
            return firstName;
        } else {
            return "";
        }

    }

    public String getId() {
        return id;
    }

    public String getLastName() {
        return lastName;
    }

    public String getLegalName() {
        return legalName;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getRole() {
        return role;
    }

    /**
     * When no status message is stored, this returns a new object on each call. Changes made to
     * that object are not kept on this User unless it is passed to setStatusMessage.
     */
    public StatusMessageModel getStatusMessage() {
        if (statusMessage != null) {
            return statusMessage;
        } else {
            return new StatusMessageModel();
        }

    }

    public Token getToken() {
        return token;
    }

    public UserAddresses getUserAddresses() {
        return userAddresses;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Returns null until setUserSettings has been called.
     */
    public UserSettings getUserSettings() {
        return userSettings;
    }

    public boolean isEmailVerified() {
        return isEmailVerified;
    }

    public boolean isPhoneVerified() {
        return isPhoneVerified;
    }

    public void setChatUser(ChatUser chatUser) {
        this.chatUser = chatUser;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailVerified(boolean emailVerified) {
        isEmailVerified = emailVerified;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Sets the primary key, so it has to be set before the object is first stored.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLegalName(String legalName) {
        this.legalName = legalName;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public void setPhoneVerified(boolean phoneVerified) {
        isPhoneVerified = phoneVerified;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setStatusMessage(StatusMessageModel statusMessage) {
        this.statusMessage = statusMessage;
    }

    public void setToken(Token token) {
        this.token = token;
    }

    public void setUserAddresses(UserAddresses userAddresses) {
        this.userAddresses = userAddresses;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserSettings(UserSettings userSettings) {
        this.userSettings = userSettings;
    }
}
