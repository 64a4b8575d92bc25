/*
 * Gson request body identifying a user by country code and phone number.
 */
package com.syritor.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeleteWalletRequest {

    /**
     * The field is spelled countryCOde, but the annotation sends it as countryCode. The accessors
     * keep the field's spelling.
     */
    @SerializedName("countryCode")
    @Expose
    private String countryCOde;
    @SerializedName("phoneNo")
    @Expose
    private String phoneNo;

    public String getCountryCOde() {
        return countryCOde;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setCountryCOde(String countryCOde) {
        this.countryCOde = countryCOde;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }
}
