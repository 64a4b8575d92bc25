package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Stand-in for Realm's RealmQuery (io.realm), in memory, for running the app under Robolectric on the
 * JVM. Conditions on the fields of one model class, by field name, all of which a stored object must
 * meet; string comparison is case-sensitive, as Realm's default.
 *
 * @param <E> the model class
 */
public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> type;
    private final ModelInfo info;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private Comparator<Object> order;

    RealmQuery(Realm realm, Class<E> type) {
        this.realm = realm;
        this.type = type;
        this.info = ModelInfo.of(type);
        realm.store.use(type);
    }

    private Field field(String fieldName, Class<?> boxed, Class<?> primitive) {
        Field f = info.field(fieldName);
        if (f.getType() != boxed && f.getType() != primitive) {
            throw new IllegalArgumentException("Field '" + fieldName + "' of '" + info.name + "' is of type "
                    + f.getType().getSimpleName() + ", not " + boxed.getSimpleName());
        }
        return f;
    }

    /** Objects whose String field equals the value (null matches null). */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        Field f = field(fieldName, String.class, String.class);
        conditions.add(o -> Objects.equals(ModelInfo.get(o, f), value));
        return this;
    }

    /** Objects whose boolean field equals the value (null matches null). */
    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        Field f = field(fieldName, Boolean.class, boolean.class);
        conditions.add(o -> Objects.equals(ModelInfo.get(o, f), value));
        return this;
    }

    /** Objects whose String field differs from the value. */
    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        Field f = field(fieldName, String.class, String.class);
        conditions.add(o -> !Objects.equals(ModelInfo.get(o, f), value));
        return this;
    }

    /** Orders the results by one field (strings, numbers, booleans or dates). */
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Field f = info.field(fieldName);
        if (!Comparable.class.isAssignableFrom(f.getType()) && !f.getType().isPrimitive()) {
            throw new IllegalArgumentException("Field '" + fieldName + "' of '" + info.name + "' cannot be sorted on.");
        }
        Comparator<Object> byValue = (a, b) -> compare(ModelInfo.get(a, f), ModelInfo.get(b, f));
        order = sortOrder == Sort.DESCENDING ? byValue.reversed() : byValue;
        return this;
    }

    /** Nulls sort before any value. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return ((Comparable) a).compareTo(b);
    }

    /** Runs the query now against the stored objects. */
    List<E> evaluate() {
        List<E> out = new ArrayList<>();
        for (RealmObject row : realm.store.rows(type)) {
            boolean match = true;
            for (Predicate<Object> c : conditions) {
                if (!c.test(row)) {
                    match = false;
                    break;
                }
            }
            if (match) {
                out.add(type.cast(row));
            }
        }
        if (order != null) {
            out.sort(order);
        }
        return out;
    }

    Class<E> type() {
        return type;
    }

    Realm realm() {
        return realm;
    }

    /** Live results: they follow later writes to the realm. */
    public RealmResults<E> findAll() {
        realm.checkOpen();
        return new RealmResults<>(this, true);
    }

    /**
     * Live results delivered later on this thread's Looper: they are empty until then, and the
     * change listeners added meanwhile are called once they arrive.
     */
    public RealmResults<E> findAllAsync() {
        realm.checkOpen();
        RealmResults<E> results = new RealmResults<>(this, false);
        Looper looper = Looper.myLooper();
        if (looper == null) {
            throw new IllegalStateException("Async queries need a thread with a Looper to deliver their results.");
        }
        new Handler(looper).post(results::loaded);
        return results;
    }

    /** The first object found (in sort order when sorted), a managed object, or null. */
    public E findFirst() {
        realm.checkOpen();
        List<E> rows = evaluate();
        return rows.isEmpty() ? null : rows.get(0);
    }
}
