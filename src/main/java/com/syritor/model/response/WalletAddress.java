/*
 * Maps one wallet address record from JSON: coin, address, label, four balances, active status,
 * path count, timestamps and ids. Every value is a String, numbers and flags included, so the
 * class converts nothing and callers parse what they need. Each JSON key matches its Java name, so
 * @SerializedName mainly keeps the wire name fixed if a field is renamed.
 */
package com.syritor.model.response;

import com.google.gson.annotations.SerializedName;

import io.realm.annotations.PrimaryKey;

public class WalletAddress {


    @SerializedName("coinType")
    @PrimaryKey
    private String coinType;

    /**
     * The current, pending, locked and previous balances are kept as text. Compare them only after
     * parsing to numbers, because string order puts "10" before "9".
     */
    @SerializedName("currentBalance")
    private String currentBalance;

    @SerializedName("pendingBalance")
    private String pendingBalance;

    @SerializedName("lockedBalance")
    private String lockedBalance;

    @SerializedName("previousBalance")
    private String previousBalance;

    @SerializedName("address")
    private String address;

    @SerializedName("label")
    private String label;

    @SerializedName("uuid")
    private String uuid;

    /**
     * Held as text, not a boolean, so a test must compare strings with equals instead of reading
     * it as a flag. Calling equals on a literal avoids a null dereference when the key was absent.
     */
    @SerializedName("isActive")
    private String isActive;

    @SerializedName("pathCount")
    private String pathCount;

    @SerializedName("createdAt")
    private String createdAt;

    @SerializedName("updatedAt")
    private String updatedAt;

    /**
     * id and uuid are two separate strings, and nothing in this class relates one to the other.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("userId")
    private String userId;

    public WalletAddress() {
    }

    public String getAddress() {
        return address;
    }

    public String getCoinType() {
        return coinType;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getCurrentBalance() {
        return currentBalance;
    }

    public String getId() {
        return id;
    }

    public String getIsActive() {
        return isActive;
    }

    public String getLabel() {
        return label;
    }

    public String getLockedBalance() {
        return lockedBalance;
    }

    public String getPathCount() {
        return pathCount;
    }

    public String getPendingBalance() {
        return pendingBalance;
    }

    public String getPreviousBalance() {
        return previousBalance;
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

    public void setCoinType(String coinType) {
        this.coinType = coinType;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCurrentBalance(String currentBalance) {
        this.currentBalance = currentBalance;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsActive(String active) {
        isActive = active;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLockedBalance(String lockedBalance) {
        this.lockedBalance = lockedBalance;
    }

    public void setPathCount(String pathCount) {
        this.pathCount = pathCount;
    }

    public void setPendingBalance(String pendingBalance) {
        this.pendingBalance = pendingBalance;
    }

    public void setPreviousBalance(String previousBalance) {
        this.previousBalance = previousBalance;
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
