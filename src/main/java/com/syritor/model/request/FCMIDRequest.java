/*
 * Request body carrying one device FCM id string.
 */
package com.syritor.model.request;

public class FCMIDRequest {

    private String deviceFCMId;

    public String getDeviceFCMId() {
        return deviceFCMId;
    }

    public void setDeviceFCMId(String deviceFCMId) {
        this.deviceFCMId = deviceFCMId;
    }
}
