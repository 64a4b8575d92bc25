package io.realm;

/**
 * Stand-in for Realm's RealmObject (io.realm), in memory, for running the app under Robolectric on the
 * JVM. The base class of the app's model classes. An instance is either unmanaged (made with
 * {@code new}, by Gson or by copyFromRealm) or managed: a row stored in a realm and returned by its
 * queries. A managed object that is deleted becomes invalid.
 *
 * <p>The bookkeeping fields are transient, so Gson and Java serialization leave them out.
 */
public abstract class RealmObject {

    /** The realm storing this object, null when unmanaged or deleted. */
    transient RealmStore realm$store;
    /** The object's key in its table (its primary key, or a key of its own). */
    transient Object realm$key;
    /** Set once the object has been deleted from its realm. */
    transient boolean realm$removed;

    /**
     * Deletes this object from its realm, inside a write transaction. Links to it read null
     * afterwards and the object is no longer valid.
     */
    public final void deleteFromRealm() {
        RealmStore store = realm$store;
        if (store == null) {
            if (realm$removed) {
                throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
            }
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        store.checkInTransaction();
        store.delete(java.util.Collections.singletonList(this));
    }

    /** False once the object has been deleted from its realm; unmanaged objects are always valid. */
    public final boolean isValid() {
        return !realm$removed;
    }

    /**
     * Whether an asynchronous query has delivered this object yet. The stand-in has no asynchronous
     * single-object query (findFirst runs at once), so every object, managed or not, is loaded.
     */
    public final boolean isLoaded() {
        return true;
    }
}
