/*
 * Carries an address summary read by Gson, with snake_case fields named exactly after the JSON
 * keys, so the getter names keep the underscores too. Amounts are Long and transaction counts are
 * Integer, and both are boxed, so any key missing from the response leaves its field null. Getters
 * and setters pass values through unchanged, and no field is derived from another.
 */
package com.syritor.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BitcoinDataResponse {
    @SerializedName("address")
    @Expose
    private String address;
    /**
     * Amounts are in the smallest unit, so they are Long: 3000000000 (30 coins) is past an
     * Integer's 2147483647.
     */
    @SerializedName("balance")
    @Expose
    private Long balance;
    @SerializedName("final_balance")
    @Expose
    private Long final_balance;
    @SerializedName("final_n_tx")
    @Expose
    private Integer final_n_tx;
    /**
     * n_tx, final_n_tx and unconfirmed_n_tx are read independently, and nothing here checks that
     * they agree with each other.
     */
    @SerializedName("n_tx")
    @Expose
    private Integer n_tx;
    @SerializedName("total_received")
    @Expose
    private Long total_received;
    @SerializedName("total_sent")
    @Expose
    private Long total_sent;
    @SerializedName("unconfirmed_balance")
    @Expose
    private Long unconfirmed_balance;
    @SerializedName("unconfirmed_n_tx")
    @Expose
    private Integer unconfirmed_n_tx;

    public String getAddress() {
        return address;
    }

    /**
     * Returns the boxed value as stored, so assigning it to a long or doing arithmetic on it
     * throws NullPointerException when the JSON had no "balance" key; the same holds for every
     * other Long and Integer getter here.
     */
    public Long getBalance() {
        return balance;
    }

    public Long getFinal_balance() {
        return final_balance;
    }

    public Integer getFinal_n_tx() {
        return final_n_tx;
    }

    public Integer getN_tx() {
        return n_tx;
    }

    public Long getTotal_received() {
        return total_received;
    }

    public Long getTotal_sent() {
        return total_sent;
    }

    public Long getUnconfirmed_balance() {
        return unconfirmed_balance;
    }

    public Integer getUnconfirmed_n_tx() {
        return unconfirmed_n_tx;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBalance(Long balance) {
        this.balance = balance;
    }

    public void setFinal_balance(Long final_balance) {
        this.final_balance = final_balance;
    }

    public void setFinal_n_tx(Integer final_n_tx) {
        this.final_n_tx = final_n_tx;
    }

    public void setN_tx(Integer n_tx) {
        this.n_tx = n_tx;
    }

    public void setTotal_received(Long total_received) {
        this.total_received = total_received;
    }

    public void setTotal_sent(Long total_sent) {
        this.total_sent = total_sent;
    }

    public void setUnconfirmed_balance(Long unconfirmed_balance) {
        this.unconfirmed_balance = unconfirmed_balance;
    }

    public void setUnconfirmed_n_tx(Integer unconfirmed_n_tx) {
        this.unconfirmed_n_tx = unconfirmed_n_tx;
    }
}
