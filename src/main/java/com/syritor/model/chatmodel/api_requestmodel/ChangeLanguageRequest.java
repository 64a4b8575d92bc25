/*
 * Carries language, country code and phone number for a language-change call. @SerializedName
 * fixes each JSON key, and @Expose marks the fields for Gson instances built to require it. All
 * three fields stay null until their setters run.
 */
package com.syritor.model.chatmodel.api_requestmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChangeLanguageRequest {

    @SerializedName("language")
    @Expose
    private String language;
    @SerializedName("countryCode")
    @Expose
    private String countryCode;
    @SerializedName("phoneNo")
    @Expose
    private String phoneNo;


    public String getCountryCode() {
        return countryCode;
    }


    public String getLanguage() {
        return language;
    }


    public String getPhoneNo() {
        return phoneNo;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }
}
