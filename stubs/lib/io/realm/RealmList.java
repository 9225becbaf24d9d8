/*
 * Stand-in for Realm's io.realm.RealmList; the app only uses it as a plain list of rows.
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E extends RealmObject> extends ArrayList<E> {
}
