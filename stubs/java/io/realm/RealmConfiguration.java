package io.realm;

/**
 * Stand-in for Realm's RealmConfiguration (io.realm), in memory, for running the app under Robolectric
 * on the JVM. Names a stored realm and the schema version and migration to open it with. Realms with
 * the same name share their data for the life of the JVM.
 */
public class RealmConfiguration {

    /** The name that Realm gives the default realm file. */
    static final String DEFAULT_NAME = "default.realm";

    final String name;
    final long schemaVersion;
    final RealmMigration migration;

    private RealmConfiguration(Builder b) {
        this.name = b.name;
        this.schemaVersion = b.schemaVersion;
        this.migration = b.migration;
    }

    /** Builds a configuration: name "default.realm", schema version 0 and no migration unless set. */
    public static class Builder {

        private String name = DEFAULT_NAME;
        private long schemaVersion;
        private RealmMigration migration;

        /** Needs {@link Realm#init} to have run. */
        public Builder() {
            if (!Realm.isInitialized()) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
        }

        /** The realm's name (its file name on a device). */
        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            this.name = filename;
            return this;
        }

        /** The schema version the app's model classes stand for; opening a realm stored at a lower one migrates it. */
        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
            }
            this.schemaVersion = schemaVersion;
            return this;
        }

        /** The migration run when a realm stored at a lower schema version is opened. */
        public Builder migration(RealmMigration migration) {
            if (migration == null) {
                throw new IllegalArgumentException("A non-null migration must be provided");
            }
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
