package io.realm;

/**
 * Stand-in for the interface that Realm's annotation processor generates for the model class
 * com.syritor.model.response.ChatUser, for running the app under Robolectric on the JVM. It holds the
 * field accessors that ChatUser implements (and that a generated proxy would override).
 */
public interface com_syritor_model_response_ChatUserRealmProxyInterface {

    String realmGet$password();

    void realmSet$password(String value);

    /** The backlink to the User objects that link to this ChatUser (raw, as ChatUser declares it). */
    @SuppressWarnings("rawtypes")
    RealmResults realmGet$user();

    String realmGet$userName();

    void realmSet$userName(String value);
}
