/*
 * Holds the result of an OTP verification call as read by Gson: a new-user flag, the phone number
 * split into country code and number, a CSRF token, a user id, and two nested objects for the user
 * and the verification details. Only the two nested objects have setters, so everything else keeps
 * the parsed values.
 */
package com.syritor.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SecureOtpMainResponse {

    @SerializedName("isNewUser")
    private boolean isNewUser;
    @SerializedName("countryCode")
    private String countryCode;
    @SerializedName("phoneNo")
    private long phoneNo;
    @SerializedName("csrfToken")
    private String csrfToken;
    @SerializedName("userId")
    private String userId;
    @Expose
    @SerializedName("userObject")
    private UserModel userObject;
    @Expose
    @SerializedName("verifyObject")
    private VerificationUserModel verifyObject;

    public String getCountryCode() {
        return countryCode;
    }

    public String getCsrfToken() {
        return csrfToken;
    }

    public long getPhoneNo() {
        return phoneNo;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserObject(UserModel userObject) {
        this.userObject = userObject;
    }

    public UserModel getUserObject() {
        return userObject;
    }

    /**
     * Returns false when "isNewUser" is absent, because the primitive field keeps its default.
     */
    public boolean isIsNewUser() {
        return isNewUser;
    }

    public VerificationUserModel getVerifyObject() {
        return verifyObject;
    }

    public void setVerifyObject(VerificationUserModel verifyObject) {
        this.verifyObject = verifyObject;
    }

}
