/*
 * Stand-in for Realm (io.realm), which is not served at any version and is native code: one
 * in-memory store for the whole process, with the members that the app calls. Every instance
 * works on that store; as in Realm, a transaction cannot begin while another is open, and a committed
 * transaction is told to every change listener on the main looper.
 */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Realm {

    static final List<RealmObject> STORE = new CopyOnWriteArrayList<>();
    private static final List<RealmChangeListener> LISTENERS = new CopyOnWriteArrayList<>();
    private static boolean inTransaction;

    public static Realm getInstance(Context context) {
        return new Realm();
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public void beginTransaction() {
        if (inTransaction) {
            throw new IllegalStateException("Nested transactions are not allowed");
        }
        inTransaction = true;
    }

    public void commitTransaction() {
        // Clears the flag without checking that a transaction is open, unlike Realm, which throws.
        inTransaction = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (RealmChangeListener listener : LISTENERS) {
                    listener.onChange();
                }
            }
        });
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        // Keeps the passed object itself and needs no open transaction, unlike Realm, which
        // returns a managed copy and throws outside one.
        STORE.add(object);
        return object;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        List<E> objects = new ArrayList<>();
        for (RealmObject object : STORE) {
            if (clazz.isInstance(object)) {
                objects.add(clazz.cast(object));
            }
        }
        return new RealmQuery<>(objects);
    }

    public void addChangeListener(RealmChangeListener listener) {
        LISTENERS.add(listener);
    }

    public void removeChangeListener(RealmChangeListener listener) {
        LISTENERS.remove(listener);
    }

    public void close() {
    }
}
