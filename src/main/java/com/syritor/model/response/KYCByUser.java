/*
 * Models the KYC record returned for a user, read by Gson under the "kycData" key with a nested
 * user summary and a list of uploaded documents. KycData holds the record fields, DocData
 * describes each document and User describes the owner. Within KycData only kycDocument has a
 * getter and setter, and User has none, so code outside this file can read just the document list.
 */
package com.syritor.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class KYCByUser {
    @SerializedName("kycData")
    @Expose
    private KycData kycData;

    public KycData getKycData() {
        return kycData;
    }

    public void setKycData(KycData kycData) {
        this.kycData = kycData;
    }

    /**
     * One uploaded document: its docType, the docUrl string for its file, the idType, and its own
     * uuid and update time.
     */
    public class DocData {

        @SerializedName("docType")
        @Expose
        private String docType;
        @SerializedName("docUrl")
        @Expose
        private String docUrl;
        @SerializedName("idType")
        @Expose
        private String idType;
        @SerializedName("updatedAt")
        @Expose
        private String updatedAt;
        @SerializedName("uuid")
        @Expose
        private String uuid;

        public String getDocType() {
            return docType;
        }

        public String getDocUrl() {
            return docUrl;
        }

        public String getIdType() {
            return idType;
        }

        public String getUpdatedAt() {
            return updatedAt;
        }

        public String getUuid() {
            return uuid;
        }

        public void setDocType(String docType) {
            this.docType = docType;
        }

        public void setDocUrl(String docUrl) {
            this.docUrl = docUrl;
        }

        public void setIdType(String idType) {
            this.idType = idType;
        }

        public void setUpdatedAt(String updatedAt) {
            this.updatedAt = updatedAt;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }
    }

    public class KycData {

        @SerializedName("createdAt")
        @Expose
        private String createdAt;
        @SerializedName("id")
        @Expose
        private int id;
        @SerializedName("kycStatus")
        @Expose
        private String kycStatus;
        @SerializedName("legalName")
        @Expose
        private String legalName;
        @SerializedName("phoneNo")
        @Expose
        private String phoneNo;
        @SerializedName("updatedAt")
        @Expose
        private String updatedAt;
        /**
         * userId is an int, so a missing key reads as 0; the nested object under "user" carries
         * its own uuid separately.
         */
        @SerializedName("userId")
        @Expose
        private int userId;
        @SerializedName("uuid")
        @Expose
        private String uuid;
        @SerializedName("user")
        @Expose
        private User user;
        /**
         * Gson fills this as an ArrayList of DocData; when the JSON omits "kycDocument", the
         * getter returns null, not an empty list.
         */
        @SerializedName("kycDocument")
        @Expose
        private ArrayList<DocData> kycDocument;

        public ArrayList<DocData> getKycDocument() {
            return kycDocument;
        }

        public void setKycDocument(ArrayList<DocData> kycDocument) {
            this.kycDocument = kycDocument;
        }
    }

    private class User {

        @SerializedName("isActive")
        @Expose
        private boolean isActive;
        @SerializedName("isBlocked")
        @Expose
        private boolean isBlocked;
        @SerializedName("legalName")
        @Expose
        private String legalName;
        @SerializedName("userName")
        @Expose
        private String userName;
        @SerializedName("uuid")
        @Expose
        private String uuid;

    }
}
