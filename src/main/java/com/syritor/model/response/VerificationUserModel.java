/*
 * Carries the result of a phone verification step. Gson fills it from JSON, and Realm can store it
 * because it extends RealmObject. It also implements Serializable, so it can be passed around as a
 * whole object. No getter or setter has logic, so each value is exactly what the server sent or
 * what the last setter stored. Each field's JSON key is the same as its Java name.
 */
package com.syritor.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

import java.io.Serializable;

public class VerificationUserModel extends RealmObject implements Serializable {
    @Expose
    @SerializedName("verificationCode")
    private String verificationCode;

    @Expose
    @SerializedName("userId")
    private String userId;

    @Expose
    @SerializedName("success")
    private Boolean success;

    @Expose
    @SerializedName("isNewUser")
    private Boolean isNewUser;

    @Expose
    @SerializedName("newPassword")
    private String newPassword;

    /**
     * Stored as a Long, so the phone number arrives as a JSON number, and the country code is kept
     * apart as a string.
     */
    @Expose
    @SerializedName("phoneNo")
    private Long phoneNo;

    @Expose
    @SerializedName("pin")
    private String pin;

    @Expose
    @SerializedName("countryCode")
    private String countryCode;

    @Expose
    @SerializedName("seed")
    private String seed;

    /**
     * The Boolean fields above stay null when their key is absent, but this primitive defaults to
     * false. A missing key therefore reads the same as an explicit false.
     */
    @Expose
    @SerializedName("isMnemonicSet")
    private boolean isMnemonicSet;

    /**
     * Realm needs a public no-argument constructor on RealmObject subclasses, and Gson uses it to
     * create the instance before filling the fields.
     */
    public VerificationUserModel() {
    }

    public String getCountryCode() {
        return countryCode;
    }

    public boolean getIsMnemonicSet() {
        return isMnemonicSet;
    }

    public Boolean getIsNewUser() {
        return isNewUser;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public Long getPhoneNo() {
        return phoneNo;
    }

    public String getPin() {
        return pin;
    }

    public String getSeed() {
        return seed;
    }

    public Boolean getSuccess() {
        return success;
    }

    public String getUserId() {
        return userId;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setIsMnemonicSet(boolean mnemonicSet) {
        isMnemonicSet = mnemonicSet;
    }

    public void setIsNewUser(Boolean newUser) {
        isNewUser = newUser;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setPhoneNo(Long phoneNo) {
        this.phoneNo = phoneNo;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setSeed(String seed) {
        this.seed = seed;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }
}
