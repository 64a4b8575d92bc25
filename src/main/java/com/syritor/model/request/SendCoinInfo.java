/*
 * Gson request body describing a coin send by coin type, destination and amount. The amount is a
 * string, so its format is passed through unchanged.
 */
package com.syritor.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SendCoinInfo {

    @SerializedName("coinType")
    @Expose
    private String coinType;

    /**
     * The field to is serialized as toAddress, the same key CommitTransactionReq uses for its
     * destination.
     */
    @SerializedName("toAddress")
    @Expose
    private String to;

    @SerializedName("amount")
    @Expose
    private String amount;

    public String getAmount() {
        return amount;
    }

    public String getCoinType() {
        return coinType;
    }

    public String getTo() {
        return to;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCoinType(String coinType) {
        this.coinType = coinType;
    }

    public void setTo(String to) {
        this.to = to;
    }
}
