/*
 * Stores a chat login as a Realm object, with a user name and password read by Gson and a backlink
 * to the User objects that point at it. Public getters and setters go through the realmGet$ and
 * realmSet$ methods, which Realm's proxy subclass overrides for managed objects, so reads and
 * writes then reach the database instead of these fields.
 */
package com.syritor.model.response;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.LinkingObjects;
import io.realm.com_syritor_model_response_ChatUserRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class ChatUser extends RealmObject implements com_syritor_model_response_ChatUserRealmProxyInterface {

    @SerializedName("password")
    private String password;
    /**
     * Realm fills this from User objects whose chatUser field refers to this one; there is no
     * public setter because Realm computes it.
     */
    @LinkingObjects("chatUser")
    private RealmResults<User> user;
    @SerializedName("userName")
    private String userName;

    /**
     * A proxy instance gets its Realm context injected before any field is touched, and user then
     * starts at null.
     */
    public ChatUser() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$user(null);
    }

    public String getPassword() {
        return realmGet$password();
    }

    public RealmResults<User> getUser() {
        return realmGet$user();
    }

    public String getUserName() {
        return realmGet$userName();
    }

    public void setPassword(String password) {
        realmSet$password(password);
    }

    public void setUserName(String userName) {
        realmSet$userName(userName);
    }

    @Override
    public String realmGet$password() {
        return password;
    }

    @Override
    public RealmResults realmGet$user() {
        return user;
    }

    @Override
    public String realmGet$userName() {
        return userName;
    }

    @Override
    public void realmSet$password(String password) {
        this.password = password;
    }

    public void realmSet$user(RealmResults user) {
        this.user = user;
    }

    @Override
    public void realmSet$userName(String userName) {
        this.userName = userName;
    }

}
