package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Realm's RealmResults (io.realm), in memory, for running the app under Robolectric on the
 * JVM. The managed objects that a query finds, as a read-only list that stays live: it runs its
 * query again after the realm changed. Change listeners are called on the Looper of the thread that
 * added them, after each commit that changed the queried class (and once when results of
 * findAllAsync arrive).
 *
 * @param <E> the model class
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmQuery<E> query;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean loaded;
    private volatile List<E> rows = Collections.emptyList();
    private long rowsVersion = -1;
    private Handler handler;

    RealmResults(RealmQuery<E> query, boolean loaded) {
        this.query = query;
        this.loaded = loaded;
    }

    Class<E> type() {
        return query.type();
    }

    /** The current objects, queried again when the realm changed since the last look. */
    private synchronized List<E> rows() {
        if (!loaded) {
            return Collections.emptyList();
        }
        long v = query.realm().store.version();
        if (v != rowsVersion) {
            rows = query.evaluate();
            rowsVersion = v;
        }
        return rows;
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    /** Iterates over the objects as they are when the iteration starts. */
    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(new ArrayList<>(rows())).iterator();
    }

    /** Deletes every object in these results from the realm, inside a write transaction. */
    public boolean deleteAllFromRealm() {
        query.realm().checkOpen();
        query.realm().store.checkInTransaction();
        List<E> current = new ArrayList<>(rows());
        query.realm().store.delete(current);
        return !current.isEmpty();
    }

    /** False once the Realm these results belong to has been closed. */
    public boolean isValid() {
        return !query.realm().isClosed();
    }

    /**
     * Adds a listener, called on this thread's Looper with these results after each commit that
     * changes the queried class.
     */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        query.realm().checkOpen();
        Looper looper = Looper.myLooper();
        if (looper == null) {
            throw new IllegalStateException("Change listeners can only be added on a thread with a Looper.");
        }
        synchronized (this) {
            if (handler == null) {
                handler = new Handler(looper);
            }
        }
        listeners.add(listener);
        query.realm().store.observe(this);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            query.realm().store.unobserve(this);
        }
    }

    /** Called on the Looper when findAllAsync's results arrive. */
    void loaded() {
        loaded = true;
        deliver();
    }

    /** Queues a call of the listeners on their Looper (the store calls it after a commit). */
    void postChange() {
        Handler h;
        synchronized (this) {
            h = handler;
        }
        if (h != null) {
            h.post(this::deliver);
        }
    }

    private void deliver() {
        if (!loaded || query.realm().isClosed()) {
            return;
        }
        for (RealmChangeListener<RealmResults<E>> l : listeners) {
            l.onChange(this);
        }
    }
}
