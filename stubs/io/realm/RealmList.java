// Stand-in for Realm's io.realm.RealmList: an in-memory store; Realm's native library cannot run on the JVM.
package io.realm;

import java.util.ArrayList;

/**
 * Ordered list of models held by a model field.
 */
public class RealmList<E extends RealmObject> extends ArrayList<E> {
}
