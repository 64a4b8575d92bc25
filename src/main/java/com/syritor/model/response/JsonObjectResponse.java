package com.syritor.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Single-object counterpart of JsonArrayResponse: status, code and message, and the payload as one
 * object under "result". Callers read the public fields directly; an absent "result" leaves object
 * null.
 *
 * @param <T> type of the "result" object
 */
public class JsonObjectResponse<T> {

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
    public T object;
}
