/*
 * Reads a full reply envelope: status, message, numeric code, app version and a list of results.
 * It declares these fields itself rather than extending BaseResponse. Each result element is
 * parsed into VerifyWalletRequest, so that request type also serves as the element type of this
 * reply.
 */
package com.syritor.model.response;

import com.syritor.model.request.VerifyWalletRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VerifyWalletResponse {


    /**
     * These boxed types stay null when the reply omits their key, so callers must check for null
     * before unboxing status or code.
     */
    @Expose
    @SerializedName("status")
    private Boolean status;

    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("code")
    private Integer code;

    @Expose
    @SerializedName("appVersion")
    private String appVersion;

    @Expose
    @SerializedName("result")
    private List<VerifyWalletRequest> result;

    public String getAppVersion() {
        return appVersion;
    }

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<VerifyWalletRequest> getResult() {
        return result;
    }

    public Boolean getStatus() {
        return status;
    }


    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(List<VerifyWalletRequest> result) {
        this.result = result;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }
}
