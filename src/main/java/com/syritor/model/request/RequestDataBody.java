package com.syritor.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the encrypted requests: one field holding the Base64 AES cipher text of the request
 * model's JSON, as SUtils.generateString makes it. The server decrypts "data" and reads the model.
 */
public class RequestDataBody {

    @SerializedName("data")
    @Expose
    private final String data;

    public RequestDataBody(String data) {
        this.data = data;
    }
}
