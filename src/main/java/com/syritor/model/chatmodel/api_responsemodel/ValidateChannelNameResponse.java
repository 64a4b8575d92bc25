/*
 * Gson-mapped response holding one nullable flag read from the JSON key isAvailable, which stays
 * null when the key is absent.
 */
package com.syritor.model.chatmodel.api_responsemodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ValidateChannelNameResponse {

    @SerializedName("isAvailable")
    @Expose
    private Boolean isAvailable;

    public Boolean getAvailable() {
        return isAvailable;
    }

    public void setAvailable(Boolean available) {
        isAvailable = available;
    }
}
