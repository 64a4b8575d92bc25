package com.syritor.model.chatmodel.api_responsemodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the contact sync calls, parsed by hand with Gson. status tells success; each result
 * entry is an app user found for a synced number and carries the server's time, which the app
 * compares with the device clock.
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

        /**
         * XMPP user name of the app user who owns the synced number.
         */
        @SerializedName("userName")
        @Expose
        private String userName;

        @SerializedName("userId")
        @Expose
        private Integer userId;

        @SerializedName("phoneNo")
        @Expose
        private String phoneNo;

        @SerializedName("countryCode")
        @Expose
        private String countryCode;

        /**
         * The number as it was sent from the phone book.
         */
        @SerializedName("actualNo")
        @Expose
        private String actualNo;

        public String getUserName() {
            return userName;
        }

        public Integer getUserId() {
            return userId;
        }

        public String getPhoneNo() {
            return phoneNo;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public String getActualNo() {
            return actualNo;
        }
    }
}
