/*
 * Stores four verification flags from a server response as a Realm object that Gson can also fill.
 * The public getters and setters never touch the fields directly; they call the
 * realmGet$/realmSet$ interface methods instead. A managed proxy that overrides those methods
 * therefore reads and writes the database, while an unmanaged instance simply uses the fields
 * below.
 */
package com.syritor.model.response.kycupdate;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.com_syritor_model_response_kycupdate_StoCheckRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class StoCheck  extends RealmObject implements com_syritor_model_response_kycupdate_StoCheckRealmProxyInterface{

    @Expose
    @SerializedName("isPhoneVerified")
    private Boolean isPhoneVerified;
    @Expose
    @SerializedName("isEmailVerified")
    private Boolean isEmailVerified;
    @Expose
    @SerializedName("isStoUser")
    private Boolean isStoUser;

    /**
     * When the instance is a Realm proxy, its object context is injected at construction so the
     * overriding accessors can reach the database; plain instances skip this step.
     */
    public StoCheck() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public Boolean getIsEmailVerified() {
        return realmGet$isEmailVerified();
    }

    /**
     * Declared mid-class but handled like the other flags; its key matches
     * StoCheckFields.IS_PASSWORD_SET.
     */
    @Expose
    @SerializedName("isPasswordSet")
    private Boolean isPasswordSet;

    public Boolean getIsPasswordSet() {
        return realmGet$isPasswordSet();
    }

    public void setIsPasswordSet(Boolean isPasswordSet) {
        realmSet$isPasswordSet(isPasswordSet);
    }

    public void setIsEmailVerified(Boolean isEmailVerified) {
        realmSet$isEmailVerified(isEmailVerified);
    }

    public void setIsPhoneVerified(Boolean isPhoneVerified) {
        realmSet$isPhoneVerified(isPhoneVerified);
    }

    public Boolean getIsPhoneVerified() {
        return realmGet$isPhoneVerified();
    }

    public Boolean getIsStoUser() {
        return realmGet$isStoUser();
    }

    public void setIsStoUser(Boolean isStoUser) {
        realmSet$isStoUser(isStoUser);
    }

    /**
     * These overrides are the unmanaged fallback: they return or assign the backing fields, and a
     * null left by a missing JSON key passes through as null.
     */
    @Override
    public Boolean realmGet$isPhoneVerified() {
        return isPhoneVerified;
    }

    @Override
    public Boolean realmGet$isEmailVerified() {
        return isEmailVerified;
    }

    @Override
    public Boolean realmGet$isStoUser() {
        return isStoUser;
    }

    @Override
    public Boolean realmGet$isPasswordSet() {
        return isPasswordSet;
    }

    @Override
    public void realmSet$isPhoneVerified(Boolean isPhoneVerified) {
        this.isPhoneVerified = isPhoneVerified;
    }

    @Override
    public void realmSet$isEmailVerified(Boolean isEmailVerified) {
        this.isEmailVerified = isEmailVerified;
    }

    @Override
    public void realmSet$isStoUser(Boolean isStoUser) {
        this.isStoUser = isStoUser;
    }

    @Override
    public void realmSet$isPasswordSet(Boolean isPasswordSet) {
        this.isPasswordSet = isPasswordSet;
    }
}
