/*
 * Realm-stored wallet address entry that Gson fills from the JSON keys named in the SerializedName
 * annotations. Because coinType is the primary key, Realm keeps at most one row per coin type, so
 * a second address for the same coin either replaces the first or collides with it.
 */
package com.syritor.model.response;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;

public class UserAddresses extends RealmObject {

    @SerializedName("address")
    private String address;
    @SerializedName("coinType")
    @PrimaryKey
    private String coinType;
    @SerializedName("currentBalance")
    private String currentBalance;
    @SerializedName("id")
    private String id;
    @SerializedName("label")
    private String label;
    /**
     * Backlink that Realm computes from User objects whose userAddresses list holds this row; it
     * has no setter.
     */
    @LinkingObjects("userAddresses")
    private final RealmResults<User> user;

    public UserAddresses() {
        // LinkingObjects fields must be final, so this one is assigned null here; on managed
        // objects Realm answers reads of it with the live backlink results.
        this.user = null;
    }

    public String getAddress() {
        return address;
    }

    public String getCoinType() {
        return coinType;
    }

    public String getCurrentBalance() {
        return currentBalance;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public RealmResults<User> getUser() {
        return user;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCoinType(String coinType) {
        this.coinType = coinType;
    }

    public void setCurrentBalance(String currentBalance) {
        this.currentBalance = currentBalance;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
