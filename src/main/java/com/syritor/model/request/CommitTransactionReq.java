/*
 * Gson request body for committing a coin transfer. It carries the amounts, fee, destination, PIN
 * and optional gas values, all as strings, so no numeric conversion or rounding happens here.
 */
package com.syritor.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CommitTransactionReq {

    @SerializedName("beforeAmount")
    @Expose
    private String beforeAmount;

    /**
     * The Java name to is sent under the JSON key toAddress, so renaming the field does not change
     * the wire format.
     */
    @SerializedName("toAddress")
    @Expose
    private String to;

    @SerializedName("amount")
    @Expose
    private String amount;

    /**
     * fee goes out as recommendedFee.
     */
    @SerializedName("recommendedFee")
    @Expose
    private String fee;

    /**
     * txnPin goes out under the key password.
     */
    @SerializedName("password")
    @Expose
    private String txnPin;

    @SerializedName("coinType")
    @Expose
    private String coinType;
    /**
     * gasPrice and gasLimit have setters but no getters. They are still written to the JSON by
     * Gson and stay null, and so are left out by default Gson, unless set.
     */
    @SerializedName("gasPrice")
    @Expose
    private String gasPrice;
    @SerializedName("gasLimit")
    @Expose
    private String gasLimit;



    public String getAmount() {
        return amount;
    }

    public String getBeforeAmount() {
        return beforeAmount;
    }

    public String getCoinType() {
        return coinType;
    }

    public String getFee() {
        return fee;
    }

    public String getTo() {
        return to;
    }

    public String getTxnPin() {
        return txnPin;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setBeforeAmount(String beforeAmount) {
        this.beforeAmount = beforeAmount;
    }

    public void setCoinType(String coinType) {
        this.coinType = coinType;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setGasLimit(String gasLimit) {
        this.gasLimit = gasLimit;
    }

    public void setGasPrice(String gasPrice) {
        this.gasPrice = gasPrice;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setTxnPin(String txnPin) {
        this.txnPin = txnPin;
    }
}
