/*
 * Stores one set of auth tokens as a Realm object, keyed by tokenType, so only one row can exist
 * per tokenType value. Gson fills the token strings, including expiresIn, which is kept as text.
 * Users point to a Token through their token field, and Realm exposes the reverse link as a
 * read-only result.
 */
package com.syritor.model.response;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;

public class Token extends RealmObject {

    @SerializedName("tokenType")
    @PrimaryKey
    private String tokenType;

    @SerializedName("accessToken")
    private String accessToken;

    @SerializedName("refreshToken")
    private String refreshToken;

    @SerializedName("expiresIn")
    private String expiresIn;

    // Users that reference this token
    @LinkingObjects("token")
    private final RealmResults<User> user = null;

    public String getAccessToken() {
        return accessToken;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    /**
     * Realm fills this backlink only on managed objects, so a Token that has not been stored
     * returns null. Changes come only from setting User.token, never from this result.
     */
    public RealmResults<User> getUser() {
        return user;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    /**
     * This is the primary key, so it has to be set before the object is first stored.
     */
    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }
}
