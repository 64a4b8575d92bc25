/*
 * Holds the server's estimate for a transfer: amount, coin, fee, final amount, recipient name,
 * destination address and an internal flag, on top of whatever BaseResponse carries. Every amount
 * is a String, so the decimal text is kept exactly as sent and must be parsed before any
 * arithmetic.
 */
package com.syritor.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VerifyEstimationRes extends BaseResponse {

    @Expose
    @SerializedName("amount")
    private String amount;

    @Expose
    @SerializedName("coinType")
    private String coinType;

    /**
     * The JSON key totalUSD is read into approxUSD, so the wire name and the Java name differ
     * here. Search by key when tracing this value.
     */
    @Expose
    @SerializedName("totalUSD")
    private String approxUSD;

    @Expose
    @SerializedName("fee")
    private String fee;

    @Expose
    @SerializedName("finalAmount")
    private String finalAmount;

    /**
     * In the same way, userName fills toName, and toAddress below fills address.
     */
    @Expose
    @SerializedName("userName")
    private String toName;

    @Expose
    @SerializedName("toAddress")
    private String address;

    /**
     * A missing key leaves this primitive false. Its accessors follow the bean style for booleans:
     * isInternal and setInternal.
     */
    @Expose
    @SerializedName("isInternal")
    private boolean isInternal;

    public String getAddress() {
        return address;
    }

    public String getAmount() {
        return amount;
    }

    public String getApproxUSD() {
        return approxUSD;
    }

    public String getCoinType() {
        return coinType;
    }

    public String getFee() {
        return fee;
    }

    public String getFinalAmount() {
        return finalAmount;
    }

    public String getToName() {
        return toName;
    }

    public boolean isInternal() {
        return isInternal;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setApproxUSD(String approxUSD) {
        this.approxUSD = approxUSD;
    }

    public void setCoinType(String coinType) {
        this.coinType = coinType;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setFinalAmount(String finalAmount) {
        this.finalAmount = finalAmount;
    }

    public void setInternal(boolean internal) {
        isInternal = internal;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }
}
