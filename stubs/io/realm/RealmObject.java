// Stand-in for Realm's io.realm.RealmObject: an in-memory store; Realm's native library cannot run on the JVM.
package io.realm;

/**
 * Base class of the stored models. Models need a no-argument constructor.
 */
public abstract class RealmObject {
}
