/*
 * Stand-in for Realm's io.realm.RealmObject: a row knows the table that holds it.
 */
package io.realm;

import java.util.List;

public abstract class RealmObject {
    List<RealmObject> rows;

    public void removeFromRealm() {
        if (rows == null) {
            throw new IllegalStateException("Object is not managed by a Realm");
        }
        synchronized (rows) {
            rows.remove(this);
        }
        rows = null;
    }
}
