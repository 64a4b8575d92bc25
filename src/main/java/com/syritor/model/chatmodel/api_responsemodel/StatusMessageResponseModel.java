package com.syritor.model.chatmodel.api_responsemodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One entry of the user's list of status messages, as the status-message calls return it and as
 * Realm caches it (queried by "id", "message" and "isActive", sorted by "updatedAt"). Also sent,
 * encrypted, as the body of the add and update calls.
 */
public class StatusMessageResponseModel extends RealmObject {

    @PrimaryKey
    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("message")
    @Expose
    private String message;

    /**
     * Primitive, so an entry without the key reads as inactive.
     */
    @SerializedName("isActive")
    @Expose
    private boolean isActive;

    @SerializedName("updatedAt")
    @Expose
    private String updatedAt;

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
