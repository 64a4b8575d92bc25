/*
 * Describes one transaction entry that Gson parses and Realm stores, keyed by the server's
 * "transactionId". Most JSON keys come from the TransactionListFields constants; status and
 * transactionId are written inline. Amount-like values are split between types: creditAmount and
 * debitAmount are strings, while amount, fee, totalUSD and exchangeRate are floats that fall back
 * to 0 when missing. Two getters turn null fields into text through string concatenation.
 */
package com.syritor.model.response;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class TransactionList extends RealmObject {

    @SerializedName("status")
    private String status;
    /**
     * Keys come from TransactionListFields so the names are written in one place; changing a
     * constant changes which JSON key fills this field.
     */
    @SerializedName(TransactionListFields.IS_INTERNAL)
    private boolean isInternal;
    /**
     * Kept as text, unlike the float amount, so the server's formatting passes through unchanged.
     */
    @SerializedName(TransactionListFields.DEBIT_AMOUNT)
    private String debitAmount;
    @SerializedName(TransactionListFields.COIN_TYPE)
    private String coinType;
    @SerializedName(TransactionListFields.EXCHANGE_RATE)
    private float exchangeRate;
    @SerializedName(TransactionListFields.USER_NAME)
    private String userName;
    @SerializedName(TransactionListFields.CREDIT_AMOUNT)
    private String creditAmount;
    @SerializedName(TransactionListFields.IS_DEBIT)
    private boolean isDebit;
    @SerializedName(TransactionListFields.CREATED_AT)
    private String createdAt;
    /**
     * A float field: a missing "fee" reads as 0, which cannot be told apart from a real zero fee.
     */
    @SerializedName(TransactionListFields.FEE)
    private float fee;
    @SerializedName(TransactionListFields.FROM_ADDRESS)
    private String fromAddress;
    @SerializedName(TransactionListFields.TOTAL_USD)
    private float totalUSD;
    @SerializedName(TransactionListFields.AMOUNT)
    private float amount;
    /**
     * The JSON key "transactionId" is the Realm primary key, so two entries with the same id map
     * to a single stored row.
     */
    @SerializedName("transactionId")
    @PrimaryKey
    private String refNumber;
    @SerializedName(TransactionListFields.TO_ADDRESS)
    private String toAddress;
    @SerializedName(TransactionListFields.PROFILE_PICTURE)
    private String profilePicture;
    /**
     * The JSON key "refNumber" fills this field, not the primary-key field refNumber, which is
     * read from "transactionId".
     */
    @SerializedName(TransactionListFields.REF_NUMBER)
    private String refNumberTemp;

    public float getAmount() {
        return amount;
    }

    public String getCoinType() {
        return coinType;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getCreditAmount() {
        return creditAmount;
    }

    public String getDebitAmount() {
        return debitAmount;
    }

    public float getExchangeRate() {
        return exchangeRate;
    }

    public float getFee() {
        return fee;
    }

    /**
     * Concatenating with "" means a null address comes back as the text "null", never as null.
     */
    public String getFromAddress() {
        return "" + fromAddress;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    /**
     * Returns the raw primary key, which can be null, unlike getTransactionId.
     */
    public String getRefNumber() {
        return refNumber;
    }

    public String getRefNumberTemp() {
        return refNumberTemp;
    }

    public String getStatus() {
        return status;
    }

    public String getToAddress() {
        return toAddress;
    }

    public float getTotalUSD() {
        return totalUSD;
    }

    /**
     * Reads the same field as getRefNumber, but a null id becomes the text "null".
     */
    public String getTransactionId() {
        return "" + refNumber;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isDebit() {
        return isDebit;
    }

    public boolean isInternal() {
        return isInternal;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setCoinType(String coinType) {
        this.coinType = coinType;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreditAmount(String creditAmount) {
        this.creditAmount = creditAmount;
    }

    public void setDebit(boolean debit) {
        isDebit = debit;
    }

    public void setDebitAmount(String debitAmount) {
        this.debitAmount = debitAmount;
    }

    public void setExchangeRate(float exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public void setFee(float fee) {
        this.fee = fee;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public void setInternal(boolean internal) {
        isInternal = internal;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    /**
     * Writes the primary key; setTransactionId writes the same field.
     */
    public void setRefNumber(String refNumber) {
        this.refNumber = refNumber;
    }

    public void setRefNumberTemp(String refNumberTemp) {
        this.refNumberTemp = refNumberTemp;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    public void setTotalUSD(float totalUSD) {
        this.totalUSD = totalUSD;
    }

    /**
     * Same target as setRefNumber: the primary key filled from "transactionId".
     */
    public void setTransactionId(String transactionId) {
        this.refNumber = transactionId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

}
