package com.syritor.model.chatmodel.api_responsemodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the contact sync calls, parsed by hand with Gson. status tells success; each result
 * entry carries the server's time, which the app compares with the device clock.
 */
public class ContactListResponseModel {

    @SerializedName("status")
    @Expose
    private boolean status;

    @SerializedName("result")
    @Expose
    private List<Result> result;

    public List<Result> getResult() {
        return result;
    }

    public boolean getStatus() {
        return status;
    }

    /**
     * One entry of the sync result.
     */
    public static class Result {

        /**
         * Server time in UTC milliseconds.
         */
        @SerializedName("serverTime")
        @Expose
        private long serverTime;

        public long getServerTime() {
            return serverTime;
        }
    }
}
