package io.realm.internal;

/**
 * Stand-in for Realm's RealmObjectProxy (io.realm.internal), for running the app under Robolectric on
 * the JVM. On Android, Realm's generated proxy classes implement it; the model classes call
 * {@link #realm$injectObjectContext()} from their constructors when they are such a proxy. The
 * in-memory stand-in stores the model classes themselves, so no object here implements it.
 */
public interface RealmObjectProxy {

    /** Gives a managed proxy the context of the Realm object it is being built for. */
    void realm$injectObjectContext();
}
