/*
 * Realm-stored user settings that Gson fills from JSON. Nearly every flag is kept as a String
 * rather than a boolean, so callers compare text values. The constructor fixes the local primary
 * key _id at 1, so every instance starts with the same key and Realm holds one settings row unless
 * a caller assigns another _id. The user field is a Realm backlink from User objects whose
 * userSettings link points here.
 */
package com.syritor.model.response;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;

public class UserSettings extends RealmObject {

    /**
     * Has no SerializedName, so Gson maps a JSON key "_id" onto it by field name. When that key is
     * absent, the 1 from the constructor stays, because Gson calls the no-argument constructor.
     */
    @PrimaryKey
    private int _id;
    @SerializedName("badge")
    private String badge;
    @SerializedName("faceDeductorEnabled")
    private String faceDeductorEnabled;
    @SerializedName("fingerPrintEnabled")
    private String fingerPrintEnabled;
    @SerializedName("fingerPrintHash")
    private String fingerPrintHash;
    /**
     * The server's string id, kept apart from the local integer key _id.
     */
    @SerializedName("id")
    private String id;
    @SerializedName("isAgreed")
    private String isAgreed;
    @SerializedName("isEmailNotificationEnabled")
    private String isEmailNotificationEnabled;
    @SerializedName("isSMSNotificationEnabled")
    private String isSMSNotificationEnabled;
    @SerializedName("kycStatus")
    private String kycStatus;
    @SerializedName("languageCode")
    private String languageCode;
    @SerializedName("profilePicture")
    private String profilePicture;
    @SerializedName("deviceFCMId")
    private String deviceFCMId;
    @SerializedName("twoFaEnabled")
    private String twoFaEnabled;
    @SerializedName("secretMsgTime")
    private String secretMsgTime;
    /**
     * The only boolean flag; it reads false when its key is missing, whereas the String flags read
     * null.
     */
    @SerializedName("isSecurityAnsExist")
    private boolean isSecurityAnsExist;

    /**
     * Realm fills this with the User objects whose "userSettings" link points at this row.
     */
    @LinkingObjects("userSettings")
    private final RealmResults<User> user;

    public UserSettings() {
        this.user=null;
        // With the key fixed at 1, a plain insert of a second new instance fails on the duplicate
        // key, while insert-or-update overwrites the stored settings row.
        this._id=1;
    }


    public String getSecretMsgTime() {
        return secretMsgTime;
    }

    public void setSecretMsgTime(String secretMsgTime) {
        this.secretMsgTime = secretMsgTime;
    }

    public boolean isSecurityAnsExist() {
        return isSecurityAnsExist;
    }

    public void setSecurityAnsExist(boolean securityAnsExist) {
        isSecurityAnsExist = securityAnsExist;
    }

    public String getDeviceFCMId() {
        return deviceFCMId;
    }

    public void setDeviceFCMId(String deviceFCMId) {
        this.deviceFCMId = deviceFCMId;
    }

    public String getTwoFaEnabled() {
        return twoFaEnabled;
    }

    public void setTwoFaEnabled(String twoFaEnabled) {
        this.twoFaEnabled = twoFaEnabled;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public String getFaceDeductorEnabled() {
        return faceDeductorEnabled;
    }

    public void setFaceDeductorEnabled(String faceDeductorEnabled) {
        this.faceDeductorEnabled = faceDeductorEnabled;
    }

    public String getFingerPrintEnabled() {
        return fingerPrintEnabled;
    }

    public void setFingerPrintEnabled(String fingerPrintEnabled) {
        this.fingerPrintEnabled = fingerPrintEnabled;
    }

    public String getFingerPrintHash() {
        return fingerPrintHash;
    }

    public void setFingerPrintHash(String fingerPrintHash) {
        this.fingerPrintHash = fingerPrintHash;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIsAgreed() {
        return isAgreed;
    }

    public void setIsAgreed(String isAgreed) {
        this.isAgreed = isAgreed;
    }

    public String getIsEmailNotificationEnabled() {
        return isEmailNotificationEnabled;
    }

    public void setIsEmailNotificationEnabled(String isEmailNotificationEnabled) {
        this.isEmailNotificationEnabled = isEmailNotificationEnabled;
    }

    public String getIsSMSNotificationEnabled() {
        return isSMSNotificationEnabled;
    }

    public void setIsSMSNotificationEnabled(String isSMSNotificationEnabled) {
        this.isSMSNotificationEnabled = isSMSNotificationEnabled;
    }

    public String getKycStatus() {
        return kycStatus;
    }

    public void setKycStatus(String kycStatus) {
        this.kycStatus = kycStatus;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public RealmResults<User> getUser() {
        return user;
    }

    /**
     * Realm rejects changing the primary key of a managed object, so set_id only takes effect
     * before the object is copied into Realm.
     */
    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }
}
