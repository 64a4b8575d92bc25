package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for Realm (io.realm.Realm, from io.realm:realm-android-library), in memory, for running the
 * app under Robolectric on the JVM, where Realm's native library cannot load. It keeps each realm
 * (by configuration name) in the JVM for as long as it runs; see {@link RealmStore}.
 *
 * <p>As on Android: {@link #init} first, then instances from {@link #getDefaultInstance()} or
 * {@link #getInstance(RealmConfiguration)}, one per thread and configuration, counted and closed by
 * {@link #close()}. Writes happen inside a write transaction; one thread at a time holds it. Opening a
 * realm with a higher schema version than the stored one runs the configuration's migration.
 * Asynchronous transactions run one after another on a background thread, and their callbacks
 * on the calling thread's Looper (the main Looper when the caller has none).
 */
public class Realm implements Closeable {

    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;
    private static final ThreadLocal<Map<RealmConfiguration, Realm>> OPEN = ThreadLocal.withInitial(HashMap::new);
    private static ExecutorService asyncExecutor;

    private final RealmConfiguration configuration;
    final RealmStore store;
    private int references;
    private boolean closed;
    /** The state at transaction start while this instance is in a write transaction, else null. */
    private RealmStore.Snapshot transaction;

    private Realm(RealmConfiguration configuration, RealmStore store) {
        this.configuration = configuration;
        this.store = store;
    }

    /** Must run before anything else; also sets the default configuration ("default.realm", version 0). */
    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        if (applicationContext == null) {
            Context app = context.getApplicationContext();
            applicationContext = app != null ? app : context;
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    static synchronized boolean isInitialized() {
        return applicationContext != null;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    /** The instance of the default configuration on this thread. */
    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return getInstance(configuration);
    }

    /**
     * The instance of this configuration on this thread; the first one opens the stored realm,
     * creating it at the configuration's schema version or migrating it up to that version.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        Map<RealmConfiguration, Realm> open = OPEN.get();
        Realm realm = open.get(configuration);
        if (realm == null) {
            realm = new Realm(configuration, RealmStore.open(configuration));
            open.put(configuration, realm);
        }
        realm.references++;
        return realm;
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private void checkInTransaction() {
        checkOpen();
        if (transaction == null) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    /** A query over the stored objects of one model class. */
    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    /** Starts a write transaction, waiting while another thread holds one. */
    public void beginTransaction() {
        checkOpen();
        if (transaction != null) {
            throw new IllegalStateException("The Realm is already in a write-transaction.");
        }
        store.writeLock.lock();
        try {
            transaction = store.snapshot();
        } catch (RuntimeException | Error e) {
            store.writeLock.unlock();
            throw e;
        }
    }

    /** Ends the write transaction, keeping its changes, and notifies the listeners of changed classes. */
    public void commitTransaction() {
        checkInTransaction();
        Set<Class<?>> changed = store.changedSince(transaction);
        store.touch();
        transaction = null;
        store.writeLock.unlock();
        if (!changed.isEmpty()) {
            store.notifyChanged(changed);
        }
    }

    /** Whether this instance holds a write transaction. */
    public boolean isInTransaction() {
        return transaction != null;
    }

    /** Ends the write transaction, undoing its changes. */
    public void cancelTransaction() {
        checkInTransaction();
        rollback();
    }

    /** Ends the write transaction, undoing its changes. */
    private void rollback() {
        store.rollback(transaction);
        transaction = null;
        store.writeLock.unlock();
    }

    /**
     * Runs the transaction in a write transaction on this thread and commits it; if it throws, its
     * changes are undone and the exception is passed on.
     */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            if (this.transaction != null) {
                rollback();
            }
            throw e;
        }
        if (this.transaction != null) {
            commitTransaction();
        }
    }

    public void executeTransactionAsync(Transaction transaction) {
        executeTransactionAsync(transaction, null, null);
    }

    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        executeTransactionAsync(transaction, onSuccess, null);
    }

    /**
     * Queues the transaction for the background thread, which runs it on its own instance of this
     * configuration. onSuccess or onError then runs on this thread's Looper (the main Looper when
     * this thread has none); a failure without onError is printed.
     */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess,
                                        Transaction.OnError onError) {
        checkOpen();
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        Looper looper = Looper.myLooper();
        if (looper == null && (onSuccess != null || onError != null)) {
            looper = Looper.getMainLooper();
        }
        Handler handler = looper != null ? new Handler(looper) : null;
        RealmConfiguration config = configuration;
        asyncExecutor().execute(() -> {
            Throwable failure = null;
            try {
                Realm background = getInstance(config);
                try {
                    background.executeTransaction(transaction);
                } finally {
                    background.close();
                }
            } catch (Throwable e) {
                failure = e;
            }
            final Throwable error = failure;
            if (error != null && onError == null) {
                error.printStackTrace();
            } else if (handler != null && error != null) {
                handler.post(() -> onError.onError(error));
            } else if (handler != null && onSuccess != null) {
                handler.post(onSuccess::onSuccess);
            }
        });
    }

    private static synchronized ExecutorService asyncExecutor() {
        if (asyncExecutor == null) {
            asyncExecutor = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "RealmAsyncTransaction");
                t.setDaemon(true);
                return t;
            });
        }
        return asyncExecutor;
    }

    /**
     * Stores a copy of the object, and of the objects it links to; a stored object with the same
     * primary key is updated instead. An object already stored in this realm is left as it is.
     */
    public void insertOrUpdate(RealmObject object) {
        checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        store.upsert(object, new IdentityHashMap<>());
    }

    /** insertOrUpdate for each object of the collection. */
    public void insertOrUpdate(Collection<? extends RealmObject> objects) {
        checkInTransaction();
        IdentityHashMap<RealmObject, RealmObject> done = new IdentityHashMap<>();
        for (RealmObject o : objects) {
            if (o == null) {
                throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
            }
            store.upsert(o, done);
        }
    }

    /** An unmanaged deep copy of a stored object, free to change and to use on any thread. */
    public <E extends RealmObject> E copyFromRealm(E realmObject) {
        checkOpen();
        checkManaged(realmObject);
        @SuppressWarnings("unchecked")
        E copy = (E) ModelInfo.detach(realmObject, new IdentityHashMap<>());
        return copy;
    }

    /** Unmanaged deep copies of stored objects, in their order. */
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> realmObjects) {
        checkOpen();
        IdentityHashMap<RealmObject, RealmObject> done = new IdentityHashMap<>();
        List<E> out = new ArrayList<>();
        for (E o : realmObjects) {
            checkManaged(o);
            @SuppressWarnings("unchecked")
            E copy = (E) ModelInfo.detach(o, done);
            out.add(copy);
        }
        return out;
    }

    private static void checkManaged(RealmObject o) {
        if (o == null || o.realm$store == null) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
    }

    /**
     * Stores a new object of the class read from a JSON object whose keys are the field names; a
     * primary key that is already stored is refused.
     */
    public <E extends RealmObject> E createObjectFromJson(Class<E> clazz, String json) {
        checkInTransaction();
        if (clazz == null || json == null) {
            return null;
        }
        JSONObject object;
        try {
            object = new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Could not create JSON object from string", e);
        }
        return clazz.cast(store.createFromJson(clazz, object));
    }

    /** Deletes every stored object of the class. */
    public void delete(Class<? extends RealmObject> clazz) {
        checkInTransaction();
        store.deleteAll(clazz);
    }

    /** Deletes every stored object of every class. */
    public void deleteAll() {
        checkInTransaction();
        store.deleteEverything();
    }

    /**
     * Gives back one reference from getInstance/getDefaultInstance; the last one closes the
     * instance, undoing a write transaction left open.
     */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        if (--references > 0) {
            return;
        }
        if (transaction != null) {
            rollback();
        }
        closed = true;
        Map<RealmConfiguration, Realm> open = OPEN.get();
        if (open.get(configuration) == this) {
            open.remove(configuration);
        }
    }

    public boolean isClosed() {
        return closed;
    }

    /** A block of writes, run inside a write transaction. */
    public interface Transaction {

        void execute(Realm realm);

        /** Called after an asynchronous transaction committed. */
        interface OnSuccess {
            void onSuccess();
        }

        /** Called after an asynchronous transaction failed and was undone. */
        interface OnError {
            void onError(Throwable error);
        }
    }
}
