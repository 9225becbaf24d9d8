/*
 * Stand-in for Realm's io.realm.RealmQuery: filters a table's rows by field name.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final List<RealmObject> rows;
    private final List<String> names = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(List<RealmObject> rows) {
        this.rows = rows;
    }

    public RealmQuery<E> equalTo(String fieldName, boolean value) {
        names.add(fieldName);
        values.add(value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        synchronized (rows) {
            for (RealmObject row : rows) {
                if (matches(row)) {
                    found.add((E) row);
                }
            }
        }
        return new RealmResults<>(rows, found);
    }

    public RealmResults<E> findAllSorted(final String fieldName) {
        RealmResults<E> results = findAll();
        Collections.sort(results.items, new Comparator<E>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(E lhs, E rhs) {
                Comparable<Object> left = (Comparable<Object>) value(field(lhs.getClass(), fieldName), lhs);
                return left.compareTo(value(field(rhs.getClass(), fieldName), rhs));
            }
        });
        return results;
    }

    private boolean matches(RealmObject row) {
        for (int i = 0; i < names.size(); i++) {
            if (!values.get(i).equals(value(field(row.getClass(), names.get(i)), row))) {
                return false;
            }
        }
        return true;
    }

    static Field field(Class<?> clazz, String name) {
        try {
            return clazz.getDeclaredField(name);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("Field '" + name + "' does not exist", e);
        }
    }

    static Object value(Field field, Object row) {
        try {
            field.setAccessible(true);
            return field.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
