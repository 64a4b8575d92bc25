/*
 * Carries one user's KYC record, as returned inside Result, mapped from JSON by Gson field by
 * field through the @SerializedName keys. Every value, including the timestamps and the date of
 * birth, is kept as the raw string or boxed number from the response. Nothing is parsed, validated
 * or derived here: getters return what Gson stored, and setters overwrite it.
 */
package com.syritor.model.response.kycupdate;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class KycData implements Serializable{

    private static final long serialVersionUID = 7703479306573175932L;
    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("uuid")
    private String uuid;
    @Expose
    @SerializedName("kycType")
    private String kycType;
    /**
     * Kept as text, so any ordering or comparison of levels has to be done by the caller.
     */
    @Expose
    @SerializedName("levels")
    private String levels;
    @Expose
    @SerializedName("firstName")
    private String firstName;
    @Expose
    @SerializedName("lastName")
    private String lastName;
    @Expose
    @SerializedName("legalName")
    private String legalName;
    @Expose
    @SerializedName("contactNumber")
    private String contactNumber;
    @Expose
    @SerializedName("identCode")
    private String identCode;
    @Expose
    @SerializedName("residencialAddress")
    private String residencialAddress;
    /**
     * Timestamps stay unparsed strings in whatever format the server sends; createdAt and
     * updatedAt are only stored and returned.
     */
    @Expose
    @SerializedName("createdAt")
    private String createdAt;
    @Expose
    @SerializedName("updatedAt")
    private String updatedAt;
    /**
     * Boxed Integer: null when the key is absent, so unboxing it into an int without a check
     * throws.
     */
    @Expose
    @SerializedName("userId")
    private Integer userId;
    @Expose
    @SerializedName("kycStatus")
    private String kycStatus;
    /**
     * Also a raw string; any date formatting or age check belongs to the caller.
     */
    @Expose
    @SerializedName("dateOfBirth")
    private String dateOfBirth;

    public String getContactNumber() {
        return contactNumber;
    }

    /**
     * Reads a field declared at the end of the class; Java allows use before the textual
     * declaration, and Gson binds it like the others.
     */
    public String getCountryOfResidence() {
        return countryOfResidence;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getFirstName() {
        return firstName;
    }

    public Integer getId() {
        return id;
    }

    public String getIdentCode() {
        return identCode;
    }

    public String getKycStatus() {
        return kycStatus;
    }

    public String getKycType() {
        return kycType;
    }

    public String getLastName() {
        return lastName;
    }

    public String getLegalName() {
        return legalName;
    }

    public String getLevels() {
        return levels;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getResidencialAddress() {
        return residencialAddress;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public void setCountryOfResidence(String countryOfResidence) {
        this.countryOfResidence = countryOfResidence;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIdentCode(String identCode) {
        this.identCode = identCode;
    }

    public void setKycStatus(String kycStatus) {
        this.kycStatus = kycStatus;
    }

    public void setKycType(String kycType) {
        this.kycType = kycType;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLegalName(String legalName) {
        this.legalName = legalName;
    }

    public void setLevels(String levels) {
        this.levels = levels;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setResidencialAddress(String residencialAddress) {
        this.residencialAddress = residencialAddress;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Declared after the accessors; field position has no effect on Gson mapping or on
     * serialization under the fixed serialVersionUID.
     */
    @Expose
    @SerializedName("postalCode")
    private String postalCode;
    @Expose
    @SerializedName("countryOfResidence")
    private String countryOfResidence;

}
