package io.realm;

/**
 * Stand-in for the interface that Realm's annotation processor generates for the model class
 * com.syritor.model.response.kycupdate.StoCheck, for running the app under Robolectric on the JVM. It
 * holds the field accessors that StoCheck implements (and that a generated proxy would override).
 */
public interface com_syritor_model_response_kycupdate_StoCheckRealmProxyInterface {

    Boolean realmGet$isPhoneVerified();

    void realmSet$isPhoneVerified(Boolean value);

    Boolean realmGet$isEmailVerified();

    void realmSet$isEmailVerified(Boolean value);

    Boolean realmGet$isStoUser();

    void realmSet$isStoUser(Boolean value);

    Boolean realmGet$isPasswordSet();

    void realmSet$isPasswordSet(Boolean value);
}
