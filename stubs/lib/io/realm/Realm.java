/*
 * Stand-in for Realm's io.realm.Realm, which needs Android native libraries and a bytecode
 * transformer that the JVM host lacks. A small in-memory object store with the members the app
 * calls: rows are kept per class in the default configuration, each write is applied at once
 * under the store's lock, so the services' worker threads may use it too.
 */
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.List;

public class Realm {
    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    private boolean closed;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new NullPointerException("No default RealmConfiguration was found");
        }
        return new Realm(defaultConfiguration);
    }

    /**
     * Writes are applied at once; the transaction only marks where they may happen.
     */
    public void beginTransaction() {
        checkOpen();
    }

    public void commitTransaction() {
        checkOpen();
    }

    /**
     * Ends the transaction; writes already applied stay.
     */
    public void cancelTransaction() {
        checkOpen();
    }

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(configuration.rows(clazz));
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        try {
            return copyToRealm(clazz.newInstance());
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        checkOpen();
        List<RealmObject> rows = configuration.rows(object.getClass());
        synchronized (rows) {
            object.rows = rows;
            rows.add(object);
        }
        return object;
    }

    /**
     * Replaces the row whose @PrimaryKey field equals the object's, or adds it.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkOpen();
        Field key = primaryKey(object.getClass());
        List<RealmObject> rows = configuration.rows(object.getClass());
        synchronized (rows) {
            Object value = RealmQuery.value(key, object);
            for (int i = 0; i < rows.size(); i++) {
                if (value.equals(RealmQuery.value(key, rows.get(i)))) {
                    rows.remove(i).rows = null;
                    break;
                }
            }
            object.rows = rows;
            rows.add(object);
        }
        return object;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        throw new IllegalArgumentException(clazz.getSimpleName() + " has no primary key");
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
    }
}
