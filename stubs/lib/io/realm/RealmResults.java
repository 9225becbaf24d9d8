/*
 * Stand-in for Realm's io.realm.RealmResults: the rows a query found; clear() deletes them from
 * their table.
 */
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final List<RealmObject> rows;
    final List<E> items;

    RealmResults(List<RealmObject> rows, List<E> items) {
        this.rows = rows;
        this.items = items;
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public void clear() {
        synchronized (rows) {
            for (E item : items) {
                rows.remove(item);
                item.rows = null;
            }
        }
        items.clear();
    }
}
