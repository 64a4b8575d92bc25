/*
 * Holds one coin's balance together with its exchange rate and USD total. Gson reads it from JSON,
 * and Realm stores it as a RealmObject keyed by coinType. Unlike WalletAddress, the amounts here
 * are numeric, so they are parsed when read and absent keys leave zero.
 */
package com.syritor.model.response;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class WalletBalances extends RealmObject {


    /**
     * As primary key, coinType allows one stored object per coin. Realm rejects a second object
     * with the same key unless it is written with an insert-or-update call.
     */
    @PrimaryKey
    @SerializedName("coinType")
    private String coinType;

    @SerializedName("balance")
    private double balance;

    @SerializedName("currencyTo")
    private String currencyTo;

    /**
     * These explicit zero defaults equal Java's own, so a reply without these keys gives 0 either
     * way. exchangeRate is a float and keeps fewer digits than the double totals.
     */
    @SerializedName("exchangeRate")
    private float exchangeRate = 0;

    @SerializedName("totalUSD")
    private double totalUSD = 0.0;

    @SerializedName("currentBalance")
    private double currentBalance;

    /**
     * The JSON keys GLAM, BTC and ETH fill boolean fields with different Java names. That is why
     * WalletBalancesFields spells them glamStatus, btcStatus and ethStatus.
     */
    @SerializedName("GLAM")
    private boolean glamStatus;

    @SerializedName("BTC")
    private boolean btcStatus;

    @SerializedName("ETH")
    private boolean ethStatus;

    public double getBalance() {
        return balance;
    }

    public boolean getBtcStatus() {
        return btcStatus;
    }

    public String getCoinType() {
        return coinType;
    }

    public String getCurrencyTo() {
        return currencyTo;
    }

    public double getCurrentBalance() {
        return currentBalance;
    }

    public boolean getEthStatus() {
        return ethStatus;
    }

    public float getExchangeRate() {
        return exchangeRate;
    }

    public boolean getGlamStatus() {
        return glamStatus;
    }

    public double getTotalUSD() {
        return totalUSD;
    }

    /**
     * On an object managed by Realm, each setter must run inside a write transaction, or Realm
     * throws.
     */
    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setBtcStatus(boolean btcStatus) {
        this.btcStatus = btcStatus;
    }

    public void setCoinType(String coinType) {
        this.coinType = coinType;
    }

    public void setCurrencyTo(String currencyTo) {
        this.currencyTo = currencyTo;
    }

    public void setCurrentBalance(double currentBalance) {
        this.currentBalance = currentBalance;
    }

    public void setEthStatus(boolean ethStatus) {
        this.ethStatus = ethStatus;
    }

    public void setExchangeRate(float exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public void setGlamStatus(boolean glamStatus) {
        this.glamStatus = glamStatus;
    }

    public void setTotalUSD(double totalUSD) {
        this.totalUSD = totalUSD;
    }

    /**
     * Prints only coinType, balance, currencyTo, exchangeRate and totalUSD. currentBalance and the
     * three status flags are left out.
     */
    @Override
    public String toString() {
        return "WalletBalances{" +
                "coinType='" + coinType + '\'' +
                ", balance=" + balance +
                ", currencyTo='" + currencyTo + '\'' +
                ", exchangeRate=" + exchangeRate +
                ", totalUSD=" + totalUSD +

                '}';
    }
}
