package com.syritor.model.chatmodel.api_responsemodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.syritor.model.response.User;

import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.LinkingObjects;

/**
 * The user's current status message, as the server sends it inside the user data ("statusMessage")
 * and as Realm keeps it linked from User. Field names are those of UserFields.STATUS_MESSAGE.
 */
public class StatusMessageModel extends RealmObject {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("type")
    @Expose
    private String type;

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("isActive")
    @Expose
    private boolean isActive;

    @SerializedName("userId")
    @Expose
    private String userId;

    @SerializedName("createdAt")
    @Expose
    private String createdAt;

    @SerializedName("updatedAt")
    @Expose
    private String updatedAt;

    @SerializedName("v")
    @Expose
    private int v;

    /**
     * Backlink to the User objects whose statusMessage points here. Realm fills it only on managed
     * objects.
     */
    @LinkingObjects("statusMessage")
    private final RealmResults<User> user = null;

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
