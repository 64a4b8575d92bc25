package io.realm;

/**
 * Stand-in for Realm's Sort (io.realm), in memory, for running the app under Robolectric on the JVM.
 * The order that {@link RealmQuery#sort(String, Sort)} takes.
 */
public enum Sort {
    /** Largest value first; null values come last. */
    DESCENDING
}
