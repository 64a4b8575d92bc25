/*
 * One price point of a coin chart, read by Gson, with the server's "_id" kept in graphId.
 */
package com.syritor.model.response;

import com.google.gson.annotations.SerializedName;

import io.realm.annotations.PrimaryKey;

import java.util.UUID;

public class CoinGraphData {

    @SerializedName("_id")
    private long graphId;

    /**
     * Each new instance gets a fresh random UUID, so points with the same graphId still have
     * distinct id values unless the JSON supplies an "id" key.
     */
    @PrimaryKey
    private String id = UUID.randomUUID().toString();

    @SerializedName("price")
    private float price;

    public long getGraphId() {
        return graphId;
    }

    public String getId() {
        return id;
    }

    public float getPrice() {
        return price;
    }

    public void setGraphId(long graphId) {
        this.graphId = graphId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPrice(float price) {
        this.price = price;
    }
}
