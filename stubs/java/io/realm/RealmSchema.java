package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Realm's RealmSchema (io.realm), in memory, for running the app under Robolectric on the
 * JVM. The classes of one stored realm by Realm class name (the simple name of the model class). A
 * migration gets it from {@link DynamicRealm#getSchema()} and changes it; the store keeps it.
 */
public class RealmSchema {

    private final Map<String, RealmObjectSchema> classes = new LinkedHashMap<>();

    RealmSchema() {
    }

    /** The schema of that class, or null when the realm has no such class. */
    public synchronized RealmObjectSchema get(String className) {
        return classes.get(className);
    }

    /** Adds a class with no fields and returns its schema, to which fields are then added. */
    public synchronized RealmObjectSchema create(String className) {
        if (className == null || className.isEmpty()) {
            throw new IllegalArgumentException("Null or empty class names are not allowed");
        }
        if (classes.containsKey(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        RealmObjectSchema s = new RealmObjectSchema(className);
        classes.put(className, s);
        return s;
    }

    synchronized void put(RealmObjectSchema s) {
        classes.put(s.className, s);
    }

    synchronized RealmSchema copy() {
        RealmSchema c = new RealmSchema();
        for (RealmObjectSchema s : classes.values()) {
            c.classes.put(s.className, s.copy());
        }
        return c;
    }

    /** Puts back the classes of an earlier copy (used when a migration fails). */
    synchronized void restoreFrom(RealmSchema saved) {
        classes.clear();
        classes.putAll(saved.classes);
    }
}
