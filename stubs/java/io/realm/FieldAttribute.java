package io.realm;

/**
 * Stand-in for Realm's FieldAttribute (io.realm), in memory, for running the app under Robolectric on
 * the JVM. The attribute that a migration passes to {@link RealmObjectSchema#addField}.
 */
public enum FieldAttribute {
    /** The field is the class's primary key. */
    PRIMARY_KEY
}
