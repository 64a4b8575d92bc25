/*
 * Wraps a transaction history reply: the list of entries under "transactionHistory" and a float
 * read from "maxRangeCount" into maxAmount.
 */
package com.syritor.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TransactionHistory {

    @SerializedName("transactionHistory")
    private ArrayList<TransactionList> data;

    @SerializedName("maxRangeCount")
    private float maxAmount;

    /**
     * Returns null when the reply has no "transactionHistory" key.
     */
    public ArrayList<TransactionList> getData() {
        return data;
    }

    public float getMaxAmount() {
        return maxAmount;
    }

    public void setData(ArrayList<TransactionList> data) {
        this.data = data;
    }

    public void setMaxAmount(float maxAmount) {
        this.maxAmount = maxAmount;
    }
}
