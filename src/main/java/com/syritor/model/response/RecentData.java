/*
 * Latest market figures for a coin as Gson reads them: the current rate, the 24-hour high and low,
 * and the 24-hour change in USD and in percent.
 */
package com.syritor.model.response;

import com.google.gson.annotations.SerializedName;

public class RecentData {

    @SerializedName("currentRate")
    private double currentRate;
    /**
     * _id comes from the "_id" key and is an int here, while CoinGraphData reads the same key into
     * a long.
     */
    @SerializedName("_id")
    private int _id;
    @SerializedName("high24h")
    private double high24h;
    @SerializedName("low24h")
    private double low24h;
    /**
     * The 24-hour changes are floats while the rates are doubles, so the changes keep only about
     * seven significant digits; all fields are primitives, so a missing key reads as 0.
     */
    @SerializedName("usdChange24h")
    private float usdChange24h;
    @SerializedName("percentChange24h")
    private float percentChange24h;

    public double getCurrentRate() {
        return currentRate;
    }

    public double getHigh24h() {
        return high24h;
    }

    public double getLow24h() {
        return low24h;
    }

    public float getPercentChange24h() {
        return percentChange24h;
    }

    public float getUsdChange24h() {
        return usdChange24h;
    }

    public int get_id() {
        return _id;
    }

    public void setCurrentRate(double currentRate) {
        this.currentRate = currentRate;
    }

    public void setHigh24h(double high24h) {
        this.high24h = high24h;
    }

    public void setLow24h(double low24h) {
        this.low24h = low24h;
    }

    public void setPercentChange24h(float percentChange24h) {
        this.percentChange24h = percentChange24h;
    }

    public void setUsdChange24h(float usdChange24h) {
        this.usdChange24h = usdChange24h;
    }

    public void set_id(int _id) {
        this._id = _id;
    }
}
