package io.realm;

/**
 * Stand-in for Realm's DynamicRealm (io.realm), in memory, for running the app under Robolectric on
 * the JVM. What a {@link RealmMigration} gets: the realm being opened, as its stored schema.
 */
public final class DynamicRealm {

    private final RealmStore store;

    DynamicRealm(RealmStore store) {
        this.store = store;
    }

    /** The stored schema; changes made to it are kept once the migration returns. */
    public RealmSchema getSchema() {
        return store.schema;
    }
}
