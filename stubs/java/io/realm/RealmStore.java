package io.realm;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Part of the stand-in for Realm (io.realm), in memory, for running the app under Robolectric on the
 * JVM where Realm's native library cannot load. One stored realm, kept for the life of the JVM under
 * its configuration name: the schema version, the schema (classes and fields, which migrations
 * change), one table of model objects per class, and the write lock that transactions hold.
 *
 * <p>Rows are the stored objects themselves: a query returns them ("managed" objects), so setters
 * called on them inside a transaction change the stored data, as on a real Realm. insertOrUpdate
 * copies an unmanaged object in (updating the row with the same {@code @PrimaryKey} in place),
 * copyFromRealm copies a row out. A class enters the schema when the app first uses it (together
 * with the classes it links to), since the stand-in has no list of the app's model classes.
 */
final class RealmStore {

    private static final Map<String, RealmStore> STORES = new HashMap<>();
    /** Table key of rows whose primary key is null. */
    private static final Object NULL_KEY = new Object();

    final String name;
    final RealmSchema schema = new RealmSchema();
    final ReentrantLock writeLock = new ReentrantLock();
    private long schemaVersion;
    private final Map<Class<?>, LinkedHashMap<Object, RealmObject>> tables = new LinkedHashMap<>();
    /** Classes whose schema entry has been checked against the Java class since the last migration. */
    private final Set<Class<?>> checked = new HashSet<>();
    /** Results with change listeners, by identity (a list's equals would compare contents). */
    private final Set<RealmResults<?>> observed = Collections.newSetFromMap(new IdentityHashMap<>());
    /** Raised by every change, so that live results know when to query again. */
    private volatile long version;

    private RealmStore(String name, long schemaVersion) {
        this.name = name;
        this.schemaVersion = schemaVersion;
    }

    /**
     * The stored realm of this configuration's name, created at the configuration's schema version
     * on first open. A higher version than the stored one runs the configuration's migration with
     * the stored schema; the schema changes are undone if the migration throws.
     */
    static RealmStore open(RealmConfiguration config) {
        RealmStore store;
        synchronized (STORES) {
            store = STORES.get(config.name);
            if (store == null) {
                store = new RealmStore(config.name, config.schemaVersion);
                STORES.put(config.name, store);
                return store;
            }
        }
        store.upgrade(config);
        return store;
    }

    private void upgrade(RealmConfiguration config) {
        synchronized (this) {
            if (config.schemaVersion == schemaVersion) {
                return;
            }
        }
        writeLock.lock();
        try {
            synchronized (this) {
                long stored = schemaVersion;
                long wanted = config.schemaVersion;
                if (wanted < stored) {
                    throw new IllegalArgumentException("Provided schema version " + wanted
                            + " is less than last set version " + stored + ".");
                }
                if (wanted == stored) {
                    return;
                }
                if (config.migration == null) {
                    throw new IllegalStateException("Migration is required for '" + name + "' from schema version "
                            + stored + " to " + wanted + ", but the configuration has no RealmMigration.");
                }
                RealmSchema before = schema.copy();
                try {
                    config.migration.migrate(new DynamicRealm(this), stored, wanted);
                } catch (RuntimeException | Error e) {
                    schema.restoreFrom(before);
                    throw e;
                }
                schemaVersion = wanted;
                checked.clear();
            }
        } finally {
            writeLock.unlock();
        }
    }

    long version() {
        return version;
    }

    void touch() {
        version++;
    }

    /** Throws unless the current thread is inside a write transaction of this realm. */
    void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    /**
     * The table of a class. On the first use after open or migration, the class (and every class
     * it links to) is added to the schema if missing, or else checked against its schema entry:
     * a class that a migration left different from the Java model cannot be used.
     */
    private synchronized LinkedHashMap<Object, RealmObject> table(Class<?> type) {
        ensureSchema(type);
        return tables.computeIfAbsent(type, k -> new LinkedHashMap<>());
    }

    private void ensureSchema(Class<?> type) {
        if (!checked.add(type)) {
            return;
        }
        ModelInfo info = ModelInfo.of(type);
        RealmObjectSchema model = info.schema();
        RealmObjectSchema stored = schema.get(info.name);
        if (stored == null) {
            schema.put(model);
        } else {
            String diff = stored.differences(model);
            if (diff != null) {
                checked.remove(type);
                throw new IllegalStateException("Migration is required due to the following errors: " + diff);
            }
        }
        for (Class<?> linked : info.linkedClasses()) {
            ensureSchema(linked);
        }
    }

    /** Registers a class in the schema (the app querying it counts as using it). */
    void use(Class<?> type) {
        table(type);
    }

    /** The stored objects of a class, in insertion order. */
    synchronized List<RealmObject> rows(Class<?> type) {
        return new ArrayList<>(table(type).values());
    }

    private static Object key(Object primaryKeyValue) {
        return primaryKeyValue == null ? NULL_KEY : primaryKeyValue;
    }

    /**
     * Stores a copy of an unmanaged object (an object already stored here is left as it is). With a
     * primary key, the row holding that key is updated in place, else a row is added; objects
     * without a primary key are always added. Linked objects and list elements are stored the same
     * way, and the stored copy links to their stored rows.
     */
    synchronized RealmObject upsert(RealmObject source, IdentityHashMap<RealmObject, RealmObject> done) {
        if (source.realm$store == this) {
            return source;
        }
        RealmObject known = done.get(source);
        if (known != null) {
            return known;
        }
        ModelInfo info = ModelInfo.of(source.getClass());
        LinkedHashMap<Object, RealmObject> rows = table(source.getClass());
        Object key = info.primaryKey != null ? key(ModelInfo.get(source, info.primaryKey)) : new Object();
        RealmObject target = rows.get(key);
        if (target == null) {
            target = info.newInstance();
            target.realm$store = this;
            target.realm$key = key;
            rows.put(key, target);
        }
        done.put(source, target);
        for (Field f : info.fields) {
            Object v = ModelInfo.get(source, f);
            if (v instanceof RealmObject) {
                v = upsert((RealmObject) v, done);
            } else if (v instanceof RealmList) {
                List<Object> items = new ArrayList<>();
                for (Object e : (RealmList<?>) v) {
                    items.add(e instanceof RealmObject ? upsert((RealmObject) e, done) : copyValue(e));
                }
                Object current = ModelInfo.get(target, f);
                @SuppressWarnings("unchecked")
                RealmList<Object> list = current instanceof RealmList ? (RealmList<Object>) current : new RealmList<>();
                list.items.clear();
                list.items.addAll(items);
                v = list;
            } else {
                v = copyValue(v);
            }
            ModelInfo.set(target, f, v);
        }
        touch();
        return target;
    }

    /** Copies mutable values (dates, byte arrays) so that a stored row does not share them. */
    static Object copyValue(Object v) {
        if (v instanceof Date) {
            return new Date(((Date) v).getTime());
        }
        if (v instanceof byte[]) {
            return ((byte[]) v).clone();
        }
        return v;
    }

    /**
     * Adds a new row read from JSON: each key that names a persisted field sets that field (values
     * are converted as JSONObject's typed getters do). A primary key that is already stored is
     * refused, as createObjectFromJson does not update.
     */
    synchronized RealmObject createFromJson(Class<?> type, JSONObject json) {
        ModelInfo info = ModelInfo.of(type);
        LinkedHashMap<Object, RealmObject> rows = table(type);
        RealmObject obj = info.newInstance();
        for (Field f : info.fields) {
            if (json.has(f.getName())) {
                ModelInfo.set(obj, f, fromJson(info, f, json));
            }
        }
        Object key = info.primaryKey != null ? key(ModelInfo.get(obj, info.primaryKey)) : new Object();
        if (rows.containsKey(key)) {
            throw new IllegalArgumentException("Primary key value already exists: "
                    + ModelInfo.get(obj, info.primaryKey) + " in class '" + info.name + "'.");
        }
        obj.realm$store = this;
        obj.realm$key = key;
        rows.put(key, obj);
        touch();
        return obj;
    }

    private static Object fromJson(ModelInfo info, Field f, JSONObject json) {
        String n = f.getName();
        Class<?> t = f.getType();
        try {
            if (json.isNull(n)) {
                if (t.isPrimitive()) {
                    throw new IllegalArgumentException("Trying to set non-nullable field '" + n + "' of '" + info.name + "' to null.");
                }
                return null;
            }
            if (t == String.class) {
                return json.getString(n);
            } else if (t == boolean.class || t == Boolean.class) {
                return json.getBoolean(n);
            } else if (t == int.class || t == Integer.class) {
                return json.getInt(n);
            } else if (t == long.class || t == Long.class) {
                return json.getLong(n);
            } else if (t == double.class || t == Double.class) {
                return json.getDouble(n);
            } else if (t == float.class || t == Float.class) {
                return (float) json.getDouble(n);
            } else if (t == short.class || t == Short.class) {
                return (short) json.getInt(n);
            } else if (t == byte.class || t == Byte.class) {
                return (byte) json.getInt(n);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("Bad JSON value for field '" + n + "' of '" + info.name + "'", e);
        }
        throw new IllegalArgumentException("Field '" + n + "' of '" + info.name + "' of type " + t.getName()
                + " cannot be read from JSON by this stand-in.");
    }

    /**
     * Removes stored objects, which become invalid; links to them read null afterwards and lists
     * drop them, as on a real Realm.
     */
    synchronized void delete(Collection<? extends RealmObject> objects) {
        Set<RealmObject> gone = Collections.newSetFromMap(new IdentityHashMap<>());
        for (RealmObject o : objects) {
            if (o.realm$store != this) {
                continue;
            }
            LinkedHashMap<Object, RealmObject> rows = tables.get(o.getClass());
            if (rows != null) {
                rows.remove(o.realm$key);
            }
            o.realm$store = null;
            o.realm$key = null;
            o.realm$removed = true;
            gone.add(o);
        }
        if (gone.isEmpty()) {
            return;
        }
        for (LinkedHashMap<Object, RealmObject> rows : tables.values()) {
            for (RealmObject row : rows.values()) {
                for (Field f : ModelInfo.of(row.getClass()).fields) {
                    Object v = ModelInfo.get(row, f);
                    if (v instanceof RealmObject && gone.contains(v)) {
                        ModelInfo.set(row, f, null);
                    } else if (v instanceof RealmList) {
                        ((RealmList<?>) v).items.removeIf(gone::contains);
                    }
                }
            }
        }
        touch();
    }

    /** Removes every stored object of a class. */
    synchronized void deleteAll(Class<?> type) {
        delete(new ArrayList<>(table(type).values()));
    }

    /** Removes every stored object of every class. */
    synchronized void deleteEverything() {
        List<RealmObject> all = new ArrayList<>();
        for (LinkedHashMap<Object, RealmObject> rows : tables.values()) {
            all.addAll(rows.values());
        }
        delete(all);
    }

    // ----- transactions -----

    /** The state of a RealmList field at transaction start: the list object and its elements. */
    private static final class ListState {
        final RealmList<Object> list;
        final List<Object> items;

        @SuppressWarnings("unchecked")
        ListState(RealmList<?> list) {
            this.list = (RealmList<Object>) list;
            this.items = new ArrayList<>(list.items);
        }
    }

    /** Rows and their field values at transaction start, to roll back and to tell what changed. */
    static final class Snapshot {
        final Map<Class<?>, LinkedHashMap<Object, RealmObject>> tables = new HashMap<>();
        final Map<RealmObject, Object[]> values = new IdentityHashMap<>();
    }

    private static Object[] capture(RealmObject row) {
        List<Field> fields = ModelInfo.of(row.getClass()).fields;
        Object[] values = new Object[fields.size()];
        for (int i = 0; i < values.length; i++) {
            Object v = ModelInfo.get(row, fields.get(i));
            values[i] = v instanceof RealmList ? new ListState((RealmList<?>) v) : v;
        }
        return values;
    }

    synchronized Snapshot snapshot() {
        Snapshot s = new Snapshot();
        for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmObject>> e : tables.entrySet()) {
            s.tables.put(e.getKey(), new LinkedHashMap<>(e.getValue()));
            for (RealmObject row : e.getValue().values()) {
                s.values.put(row, capture(row));
            }
        }
        touch();
        return s;
    }

    /** Puts every table and row back as the snapshot holds them; rows added since become invalid. */
    synchronized void rollback(Snapshot s) {
        for (LinkedHashMap<Object, RealmObject> rows : tables.values()) {
            for (RealmObject row : rows.values()) {
                if (!s.values.containsKey(row)) {
                    row.realm$store = null;
                    row.realm$key = null;
                    row.realm$removed = true;
                }
            }
        }
        tables.clear();
        for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmObject>> e : s.tables.entrySet()) {
            tables.put(e.getKey(), new LinkedHashMap<>(e.getValue()));
            for (Map.Entry<Object, RealmObject> r : e.getValue().entrySet()) {
                RealmObject row = r.getValue();
                row.realm$store = this;
                row.realm$key = r.getKey();
                row.realm$removed = false;
                List<Field> fields = ModelInfo.of(row.getClass()).fields;
                Object[] values = s.values.get(row);
                for (int i = 0; i < values.length; i++) {
                    Object v = values[i];
                    if (v instanceof ListState) {
                        ListState ls = (ListState) v;
                        ls.list.items.clear();
                        ls.list.items.addAll(ls.items);
                        v = ls.list;
                    }
                    ModelInfo.set(row, fields.get(i), v);
                }
            }
        }
        touch();
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof ListState && b instanceof ListState) {
            List<Object> x = ((ListState) a).items;
            List<Object> y = ((ListState) b).items;
            if (x.size() != y.size()) {
                return false;
            }
            for (int i = 0; i < x.size(); i++) {
                if (!same(x.get(i), y.get(i))) {
                    return false;
                }
            }
            return true;
        }
        if (a instanceof RealmObject || b instanceof RealmObject) {
            return a == b;
        }
        if (a instanceof byte[] && b instanceof byte[]) {
            return Arrays.equals((byte[]) a, (byte[]) b);
        }
        return Objects.equals(a, b);
    }

    /** Classes whose rows were added, removed or changed since the snapshot. */
    synchronized Set<Class<?>> changedSince(Snapshot s) {
        Set<Class<?>> changed = new HashSet<>();
        for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmObject>> e : tables.entrySet()) {
            LinkedHashMap<Object, RealmObject> before = s.tables.get(e.getKey());
            LinkedHashMap<Object, RealmObject> now = e.getValue();
            if (before == null) {
                if (!now.isEmpty()) {
                    changed.add(e.getKey());
                }
                continue;
            }
            if (before.size() != now.size() || !new ArrayList<>(before.values()).equals(new ArrayList<>(now.values()))) {
                changed.add(e.getKey());
                continue;
            }
            for (RealmObject row : now.values()) {
                Object[] old = s.values.get(row);
                Object[] cur = capture(row);
                boolean equal = old != null && old.length == cur.length;
                for (int i = 0; equal && i < cur.length; i++) {
                    equal = same(old[i], cur[i]);
                }
                if (!equal) {
                    changed.add(e.getKey());
                    break;
                }
            }
        }
        for (Class<?> c : s.tables.keySet()) {
            if (!tables.containsKey(c) && !s.tables.get(c).isEmpty()) {
                changed.add(c);
            }
        }
        return changed;
    }

    // ----- change listeners -----

    synchronized void observe(RealmResults<?> results) {
        observed.add(results);
    }

    synchronized void unobserve(RealmResults<?> results) {
        observed.remove(results);
    }

    /** Tells every observed result set over one of these classes that it changed. */
    void notifyChanged(Set<Class<?>> classes) {
        List<RealmResults<?>> targets;
        synchronized (this) {
            targets = new ArrayList<>(observed);
        }
        for (RealmResults<?> r : targets) {
            if (classes.contains(r.type())) {
                r.postChange();
            }
        }
    }
}
