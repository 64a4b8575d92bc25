/*
 * Groups the price series and the latest market figures that Gson reads from one chart response.
 */
package com.syritor.model.response;

import com.google.gson.annotations.SerializedName;

import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;

public class ChartDataResponse {

    @SerializedName("coinGraphData")
    private ArrayList<CoinGraphData> coinGraphData;
    @SerializedName("recentData")
    private RecentData recentData;

    @PrimaryKey
    private String primaryKet = "1";


    public ArrayList<CoinGraphData> getCoinGraphData() {
        return coinGraphData;
    }

    public String getPrimaryKet() {
        return primaryKet;
    }

    public RecentData getRecentData() {
        return recentData;
    }

    public void setCoinGraphData(ArrayList<CoinGraphData> coinGraphData) {
        this.coinGraphData = coinGraphData;
    }

    public void setPrimaryKet(String primaryKet) {
        this.primaryKet = primaryKet;
    }

    public void setRecentData(RecentData recentData) {
        this.recentData = recentData;
    }
}
