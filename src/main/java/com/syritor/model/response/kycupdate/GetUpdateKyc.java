/*
 * Models the JSON response of a KYC update call for Gson: top-level status, code, message and
 * appVersion, plus a result object that in turn wraps the KycData record. Boxed types leave any
 * missing key as null rather than false or zero, so callers must null-check before unboxing.
 */
package com.syritor.model.response.kycupdate;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetUpdateKyc  implements Serializable{

    /**
     * Fixed so serialized copies stay readable across builds as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = -6734809370334395454L;
    @Expose
    @SerializedName("status")
    private Boolean status;
    @Expose
    @SerializedName("code")
    private Integer code;
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("appVersion")
    private String appVersion;
    @Expose
    @SerializedName("result")
    private Result result;
    public String getAppVersion() {
        return appVersion;
    }

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Result getResult() {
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

    public void setResult(Result result) {
        this.result = result;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }
}
