package com.syritor.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Envelope of most REST replies: status, code and message, and the payload as a list under
 * "result". Callers read the public fields directly. The flags are primitives, so a missing key
 * reads as false or 0; an absent "result" leaves list null.
 *
 * @param <T> type of each element of "result"
 */
public class JsonArrayResponse<T> {

    @SerializedName("status")
    @Expose
    public boolean status;

    @SerializedName("code")
    @Expose
    public int code;

    @SerializedName("message")
    @Expose
    public String message;

    @SerializedName("result")
    @Expose
    public List<T> list;

    public String getMessage() {
        return message;
    }
}
