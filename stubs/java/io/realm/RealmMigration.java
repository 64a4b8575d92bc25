package io.realm;

/**
 * Stand-in for Realm's RealmMigration (io.realm), in memory, for running the app under Robolectric on
 * the JVM. Called when a realm is opened with a higher schema version than the stored one.
 */
public interface RealmMigration {

    /**
     * Brings the stored schema from {@code oldVersion} to {@code newVersion}.
     *
     * @param realm the realm being opened, whose {@link DynamicRealm#getSchema()} is the stored schema
     */
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
