/*
 * Holds the record the server returns after a document is added, read by Gson from JSON whose keys
 * match the field names one for one. Every field is a string except id, and each getter and setter
 * reads or writes its field with no checks or conversion. Timestamps, status and identifiers stay
 * as the server's text, so any parsing or comparison is left to the caller.
 */
package com.syritor.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddDocumentResponse {
    @SerializedName("address")
    @Expose
    private String address;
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
    @SerializedName("passportNo")
    @Expose
    private String passportNo;
    @SerializedName("phoneNo")
    @Expose
    private String phoneNo;
    @SerializedName("updatedAt")
    @Expose
    private String updatedAt;
    @SerializedName("userId")
    @Expose
    private String userId;
    @SerializedName("uuid")
    @Expose
    private String uuid;

    public String getAddress() {
        return address;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getId() {
        return id;
    }

    public String getKycStatus() {
        return kycStatus;
    }

    public String getLegalName() {
        return legalName;
    }

    public String getPassportNo() {
        return passportNo;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getUserId() {
        return userId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setKycStatus(String kycStatus) {
        this.kycStatus = kycStatus;
    }

    public void setLegalName(String legalName) {
        this.legalName = legalName;
    }

    public void setPassportNo(String passportNo) {
        this.passportNo = passportNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
