package com.syritor.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BitcoinDataResponse {
    @SerializedName("address")
    @Expose
    private String address;
    /**
     * An Integer holds at most 2147483647. A larger value in the JSON, such as 3000000000, makes
     * Gson throw while parsing.
     */
    @SerializedName("balance")
    @Expose
    private Integer balance;
    @SerializedName("final_balance")
    @Expose
    private Integer final_balance;
    @SerializedName("final_n_tx")
    @Expose
    private Integer final_n_tx;
    @SerializedName("n_tx")
    @Expose
    private Integer n_tx;
    @SerializedName("total_received")
    @Expose
    private Integer total_received;
    @SerializedName("total_sent")
    @Expose
    private Integer total_sent;
    @SerializedName("unconfirmed_balance")
    @Expose
    private Integer unconfirmed_balance;
    @SerializedName("unconfirmed_n_tx")
    @Expose
    private Integer unconfirmed_n_tx;

    public String getAddress() {
        return address;
    }

    public Integer getBalance() {
        return balance;
    }

    public Integer getFinal_balance() {
        return final_balance;
    }

    public Integer getFinal_n_tx() {
        return final_n_tx;
    }

    public Integer getN_tx() {
        return n_tx;
    }

    public Integer getTotal_received() {
        return total_received;
    }

    public Integer getTotal_sent() {
        return total_sent;
    }

    public Integer getUnconfirmed_balance() {
        return unconfirmed_balance;
    }

    public Integer getUnconfirmed_n_tx() {
        return unconfirmed_n_tx;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBalance(Integer balance) {
        this.balance = balance;
    }

    public void setFinal_balance(Integer final_balance) {
        this.final_balance = final_balance;
    }

    public void setFinal_n_tx(Integer final_n_tx) {
        this.final_n_tx = final_n_tx;
    }

    public void setN_tx(Integer n_tx) {
        this.n_tx = n_tx;
    }

    public void setTotal_received(Integer total_received) {
        this.total_received = total_received;
    }

    public void setTotal_sent(Integer total_sent) {
        this.total_sent = total_sent;
    }

    public void setUnconfirmed_balance(Integer unconfirmed_balance) {
        this.unconfirmed_balance = unconfirmed_balance;
    }

    public void setUnconfirmed_n_tx(Integer unconfirmed_n_tx) {
        this.unconfirmed_n_tx = unconfirmed_n_tx;
    }
}
