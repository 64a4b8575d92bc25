/*
 * Reads an error body from the server with Gson, keeping its code, message, result list, stack
 * text and status flag.
 */
package com.syritor.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ErrorParser {
    @SerializedName("code")
    @Expose
    private Integer code;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("result")
    @Expose
    private List<Object> result = null;
    @SerializedName("stack")
    @Expose
    private String stack;
    @SerializedName("status")
    @Expose
    private Boolean status;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<Object> getResult() {
        return result;
    }

    public String getStack() {
        return stack;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(List<Object> result) {
        this.result = result;
    }

    public void setStack(String stack) {
        this.stack = stack;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }
}
