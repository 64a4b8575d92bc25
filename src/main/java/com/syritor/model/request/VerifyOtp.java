/*
 * Serializable OTP verification body with user id, phone number, country code, OTP and password,
 * so it can be handed between Android components in an Intent or Bundle.
 */
package com.syritor.model.request;

import java.io.Serializable;

public class VerifyOtp implements Serializable {

    private String userId;
    /**
     * Stored as a long, so leading zeros are lost. For example, a phone string "0712" parsed to a
     * long becomes 712.
     */
    private long phoneNo;
    private String countryCode;
    /**
     * Also an int, so an OTP entered as "0420" becomes 420. Unset, it is 0.
     */
    private int otp;
    private String password;

    public String getCountryCode() {
        return countryCode;
    }

    public int getOtp() {
        return otp;
    }

    public String getPassword() {
        return password;
    }

    public long getPhoneNo() {
        return phoneNo;
    }

    public String getUserId() {
        return userId;
    }
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setOtp(int otp) {
        this.otp = otp;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhoneNo(long phoneNo) {
        this.phoneNo = phoneNo;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
