/*
 * Carries the details of a coin transfer: amount, date, coin type, destination, user name, USD
 * total, internal flag, status and two separate ids. Gson fills it from the JSON keys on each
 * field, and the Java names do not always match those keys. The pending state is stored inverted:
 * the field holds the server's "isProcessed" value, and the pending getter and setter each negate
 * it.
 */
package com.syritor.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SendCoinResponse {

    @Expose
    @SerializedName("amount")
    private String amount;
    @Expose
    @SerializedName("date")
    private String date;
    @Expose
    @SerializedName("txnId")
    private String txnId;
    @Expose
    @SerializedName("coinType")
    private String coinType;
    /**
     * The Java field is named to, but the JSON key is "toAddress".
     */
    @Expose
    @SerializedName("toAddress")
    private String to;
    @Expose
    @SerializedName("userName")
    private String userName;
    @Expose
    @SerializedName("totalUSD")
    private String totalUSD;
    @Expose
    @SerializedName("isInternal")
    private boolean isInternal;
    // The server reports this flag as "isProcessed"
    @Expose
    @SerializedName("isProcessed")
    private boolean isPending;
    @Expose
    @SerializedName("status")
    private String status;
    /**
     * Filled from "transactionId", which is a different key from the "txnId" stored in txnId.
     */
    @Expose
    @SerializedName("transactionId")
    private String refNumber;

    public String getAmount() {
        return amount;
    }

    public String getCoinType() {
        return coinType;
    }

    public String getDate() {
        return date;
    }

    /**
     * Returns the same field as isInternal(); setInternal and setIsInternal also write that same
     * field.
     */
    public boolean getIsInternal() {
        return isInternal;
    }

    public String getRefNumber() {
        return refNumber;
    }

    public String getStatus() {
        return status;
    }

    public String getTo() {
        return to;
    }

    public String getTotalUSD() {
        return totalUSD;
    }

    public String getTxnId() {
        return txnId;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isInternal() {
        return isInternal;
    }

    /**
     * Negates the stored "isProcessed" value. For example, isProcessed true gives false here, and
     * a missing key leaves the field false, which gives true.
     */
    public boolean isPending() {
        return !isPending;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCoinType(String coinType) {
        this.coinType = coinType;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setInternal(boolean internal) {
        isInternal = internal;
    }

    public void setIsInternal(boolean internal) {
        isInternal = internal;
    }

    /**
     * Stores the opposite of the argument, so setPending(true) makes the field false and Gson
     * writes "isProcessed": false.
     */
    public void setPending(boolean pending) {
        isPending = !pending;
    }

    public void setRefNumber(String refNumber) {
        this.refNumber = refNumber;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setTotalUSD(String totalUSD) {
        this.totalUSD = totalUSD;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

}
