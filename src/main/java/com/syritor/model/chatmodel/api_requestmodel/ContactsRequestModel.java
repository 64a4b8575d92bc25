/*
 * Builds the contacts payload: the outer class sends a list of strings under the JSON key
 * "contacts", and the nested Data class describes one number by phone number, country code, a
 * modified flag and an actual number, each with a fixed JSON key.
 */
package com.syritor.model.chatmodel.api_requestmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContactsRequestModel {

    /**
     * The Java field is named data but is written to JSON as "contacts". It stays null until
     * setData is called, and Gson by default omits null fields from its output.
     */
    @SerializedName("contacts")
    @Expose
    private List<String> data = null;


    /**
     * 
     * @return
     *     The contacts
     */
    public List<String> getData() {
        return data;
    }

    /**
     * 
     * @param data
     *     The contacts
     */
    public void setData(List<String> data) {
        // Stores the caller's list reference, so later changes to that list show up in this
        // request.
        this.data = data;
    }


    /**
     * Being static, Data can be created without an outer ContactsRequestModel instance.
     */
    public static class Data {

        @SerializedName("phoneNo")
        @Expose
        private String phoneNo;
        @SerializedName("countryCode")
        @Expose
        private String countryCode;
        @SerializedName("isModified")
        @Expose
        private Boolean isModified;
        @SerializedName("actualNo")
        @Expose
        private String actualNo;

        /**
         * The only constructor, so code that builds Data supplies all four values at once.
         */
        public Data(String phoneNo, String countryCode, Boolean modified, String actualNo) {
            this.phoneNo = phoneNo;
            this.countryCode = countryCode;
            this.isModified = modified;
            this.actualNo = actualNo;
        }

        /**
         * 
         * @return
         *     The phoneNo
         */
        public String getPhoneNo() {
            return phoneNo;
        }

        /**
         * 
         * @param phoneNo
         *     The phoneNo
         */
        public void setPhoneNo(String phoneNo) {
            this.phoneNo = phoneNo;
        }
        /**
         *
         * @return
         *     The actualNo
         */
        public String getActualNo() {
            return actualNo;
        }

        /**
         *
         * @param actualNo
         *     The actualNo
         */
        public void setActualNo(String actualNo) {
            this.actualNo = actualNo;
        }

        /**
         * 
         * @return
         *     The countryCode
         */
        public String getCountryCode() {
            return countryCode;
        }

        /**
         * 
         * @param countryCode
         *     The countryCode
         */
        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        /**
         * 
         * @return
         *     The isModified
         */
        public Boolean getIsModified() {
            return isModified;
        }

        /**
         * 
         * @param isModified
         *     The isModified
         */
        public void setIsModified(Boolean isModified) {
            this.isModified = isModified;
        }

    }
}
