package com.syritor.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Plain reply without a result: the status flag and the message. NetworkFeeResponse and
 * VerifyEstimationRes extend it with their own fields.
 */
public class BaseResponse {

    /**
     * Primitive, so a missing key reads as false.
     */
    @SerializedName("status")
    @Expose
    private boolean status;

    @SerializedName("message")
    @Expose
    private String message;

    public String getMessage() {
        return message;
    }

    public boolean isStatus() {
        return status;
    }
}
