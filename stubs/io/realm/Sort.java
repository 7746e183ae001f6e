// Stand-in for Realm's io.realm.Sort: an in-memory store; Realm's native library cannot run on the JVM.
package io.realm;

/**
 * Sort order of RealmQuery.findAllSorted.
 */
public enum Sort {
    ASCENDING,
    DESCENDING
}
