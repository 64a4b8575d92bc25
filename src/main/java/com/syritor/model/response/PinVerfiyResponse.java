/*
 * Reports the result of a PIN check: success, the attempt count, a blocked flag and remTime. There
 * are no setters, so Gson sets the fields by reflection.
 */
package com.syritor.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PinVerfiyResponse {
    @SerializedName("attempts")
    @Expose
    private int attempts;
    @SerializedName("isBlocked")
    @Expose
    private boolean isBlocked;
    /**
     * remTime is boxed and is null when absent, unlike attempts, which reads 0.
     */
    @SerializedName("remTime")
    @Expose
    private Integer remTime;
    @SerializedName("success")
    @Expose
    private boolean success;

    public int getAttempts() {
        return attempts;
    }

    public Integer getRemTime() {
        return remTime;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    public boolean isSuccess() {
        return success;
    }
}
