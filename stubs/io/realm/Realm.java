// Stand-in for Realm (io.realm), the object database, which needs native code: a small in-memory
// replacement. Each configuration path has one store of model objects for the process; writes go
// inside transactions (one writer at a time, rolled back if the transaction throws), queries read
// the models' fields by name.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class Realm implements Closeable {

    private static final String TAG = "Realm";

    private static final Map<String, Store> STORES = new HashMap<>();
    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    final Store store;
    private volatile boolean closed;

    /**
     * Runs inside a write transaction; Realm.executeTransaction commits after it returns and rolls
     * back if it throws.
     */
    public interface Transaction {

        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    private Realm(RealmConfiguration configuration, Store store) {
        this.configuration = configuration;
        this.store = store;
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    static synchronized File getFilesDirectory() {
        if (applicationContext == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        }
        return applicationContext.getFilesDir();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    /**
     * Opens a new instance on the default configuration's store. Instances share the store's rows;
     * each one is closed on its own.
     */
    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        Store store;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
            if (configuration == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
            }
            store = STORES.get(configuration.getPath());
            if (store == null) {
                store = new Store();
                STORES.put(configuration.getPath(), store);
            }
        }
        return new Realm(configuration, store);
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        if (store.isInTransaction() && store.transactionOwner == this) {
            cancelTransaction();
        }
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    public void beginTransaction() {
        checkOpen();
        if (store.isInTransaction()) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + configuration.getPath());
        }
        store.lock.lock();
        synchronized (store) {
            store.snapshot = store.copyTables();
            store.transactionOwner = this;
        }
    }

    public void commitTransaction() {
        checkOpen();
        store.checkInTransaction();
        synchronized (store) {
            store.snapshot = null;
            store.transactionOwner = null;
            store.version++;
        }
        store.lock.unlock();
    }

    private void cancelTransaction() {
        store.checkInTransaction();
        synchronized (store) {
            Map<Object, Boolean> before = new IdentityHashMap<>();
            for (List<RealmObject> rows : store.snapshot.values()) {
                for (RealmObject row : rows) {
                    before.put(row, Boolean.TRUE);
                    row.realmDeleted = false;
                }
            }
            for (List<RealmObject> rows : store.tables.values()) {
                for (RealmObject row : rows) {
                    if (!before.containsKey(row)) {
                        row.realmDeleted = true;
                    }
                }
            }
            store.tables.clear();
            store.tables.putAll(store.snapshot);
            store.snapshot = null;
            store.transactionOwner = null;
            store.version++;
        }
        store.lock.unlock();
    }

    /** Makes a new row of the model class, with its fields at their defaults. */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkOpen();
        store.checkInTransaction();
        E object;
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            object = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not create an object of " + clazz.getName(), e);
        }
        store.add(clazz, object);
        return object;
    }

    /** Deletes every row of the model class. */
    public void delete(Class<? extends RealmObject> clazz) {
        checkOpen();
        store.checkInTransaction();
        synchronized (store) {
            List<RealmObject> rows = store.tables.remove(clazz);
            if (rows != null) {
                for (RealmObject row : rows) {
                    row.realmDeleted = true;
                }
            }
            store.version++;
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException | Error e) {
            if (store.isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
    }

    public void executeTransactionAsync(Transaction transaction) {
        executeTransactionAsync(transaction, null, null);
    }

    /**
     * Runs the transaction at once on its own instance of this Realm's store, then hands the
     * outcome to the callbacks on the calling thread's Looper (the main one if it has none),
     * after this call has returned.
     */
    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess,
                                       final Transaction.OnError onError) {
        checkOpen();
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        Throwable failure = null;
        Realm background = new Realm(configuration, store);
        try {
            background.executeTransaction(transaction);
        } catch (RuntimeException | Error e) {
            failure = e;
        } finally {
            background.close();
        }
        final Throwable error = failure;
        if (error != null && onError == null) {
            Log.e(TAG, "Async transaction failed", error);
        }
        Runnable outcome = new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    if (onSuccess != null) {
                        onSuccess.onSuccess();
                    }
                } else if (onError != null) {
                    onError.onError(error);
                }
            }
        };
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        new Handler(looper).post(outcome);
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    /** The rows of one configuration, shared by all its instances. */
    static final class Store {

        final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
        final ReentrantLock lock = new ReentrantLock();
        Map<Class<?>, List<RealmObject>> snapshot;
        Realm transactionOwner;
        long version;

        /** A write transaction is open on the calling thread (any instance of this store). */
        boolean isInTransaction() {
            return lock.isHeldByCurrentThread();
        }

        void checkInTransaction() {
            if (!isInTransaction()) {
                throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
            }
        }

        Map<Class<?>, List<RealmObject>> copyTables() {
            Map<Class<?>, List<RealmObject>> copy = new LinkedHashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> entry : tables.entrySet()) {
                copy.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            }
            return copy;
        }

        synchronized void add(Class<?> clazz, RealmObject object) {
            List<RealmObject> rows = tables.get(clazz);
            if (rows == null) {
                rows = new ArrayList<>();
                tables.put(clazz, rows);
            }
            rows.add(object);
            object.realmStore = this;
            version++;
        }

        void remove(RealmObject object) {
            checkInTransaction();
            synchronized (this) {
                List<RealmObject> rows = tables.get(object.getClass());
                if (rows != null) {
                    for (int i = 0; i < rows.size(); i++) {
                        if (rows.get(i) == object) {
                            rows.remove(i);
                            break;
                        }
                    }
                }
                object.realmDeleted = true;
                version++;
            }
        }

        /** A copy of the rows of one model class, in the order they were made. */
        synchronized List<RealmObject> rows(Class<?> clazz) {
            List<RealmObject> rows = tables.get(clazz);
            return rows == null ? new ArrayList<RealmObject>() : new ArrayList<>(rows);
        }

        synchronized long version() {
            return version;
        }
    }
}
