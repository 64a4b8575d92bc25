/*
 * Holds the same OTP reply fields as SecureOtpMainResponse, but with boxed types and no nested
 * user objects. Because the fields are boxed, a key missing from the JSON leaves its field null
 * instead of 0 or false. Setters and the five-argument constructor let callers build an instance
 * without parsing.
 */
package com.syritor.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SecureOtpResponse {

    @SerializedName("countryCode")
    @Expose
    private Integer countryCode;
    @SerializedName("csrfToken")
    @Expose
    private String csrfToken;
    @SerializedName("isNewUser")
    @Expose
    private Boolean isNewUser;
    @SerializedName("userId")
    @Expose
    private String userId;
    /**
     * An Integer holds at most 2147483647, so a longer phone number cannot be stored here the way
     * the long in SecureOtpMainResponse can.
     */
    @SerializedName("phoneNo")
    @Expose
    private Integer phoneNo;

    /**
     * Declaring the five-argument constructor removes Java's implicit default one, so this keeps
     * an empty instance constructible.
     */
    public SecureOtpResponse() {
    }

    public Integer getCountryCode() {
        return countryCode;
    }

    public String getCsrfToken() {
        return csrfToken;
    }

    /**
     * May return null when the key was missing, so unboxing it straight into a boolean would
     * throw.
     */
    public Boolean getIsNewUser() {
        return isNewUser;
    }

    public Integer getPhoneNo() {
        return phoneNo;
    }

    public String getUserId() {
        return userId;
    }

    public void setCountryCode(Integer countryCode) {
        this.countryCode = countryCode;
    }

    public void setCsrfToken(String csrfToken) {
        this.csrfToken = csrfToken;
    }

    public void setIsNewUser(Boolean isNewUser) {
        this.isNewUser = isNewUser;
    }

    public void setPhoneNo(Integer phoneNo) {
        this.phoneNo = phoneNo;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The argument order (csrfToken, countryCode, isNewUser, userId, phoneNo) differs from the
     * field order, and countryCode and phoneNo are both Integer, so swapping them still compiles.
     */
    public SecureOtpResponse(String csrfToken, Integer countryCode, Boolean isNewUser, String userId, Integer phoneNo) {
        this.csrfToken = csrfToken;
        this.countryCode = countryCode;
        this.isNewUser = isNewUser;
        this.userId = userId;
        this.phoneNo = phoneNo;
    }
}
