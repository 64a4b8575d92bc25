package io.realm;

/**
 * Stand-in for Realm's RealmChangeListener (io.realm), in memory, for running the app under
 * Robolectric on the JVM. Told on its thread's Looper when the results it watches change.
 *
 * @param <T> what is watched, here a {@link RealmResults}
 */
public interface RealmChangeListener<T> {

    void onChange(T t);
}
