// Stand-in for Realm's io.realm.RealmResults: an in-memory store; Realm's native library cannot run on the JVM.
package io.realm;

import java.util.AbstractList;
import java.util.List;

/**
 * Query result: a snapshot of the matching objects taken when the query ran.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final Class<E> clazz;
    /**
     * A fixed list here; Realm's own results update live.
     */
    private final List<E> objects;

    RealmResults(Realm realm, Class<E> clazz, List<E> objects) {
        this.realm = realm;
        this.clazz = clazz;
        this.objects = objects;
    }

    @Override
    public E get(int index) {
        return objects.get(index);
    }

    @Override
    public int size() {
        return objects.size();
    }

    /**
     * Removes these objects from the store and empties this result.
     *
     * @return <code>true</code> if any object was removed
     * @throws IllegalStateException outside a transaction or on a closed Realm
     */
    public boolean deleteAllFromRealm() {
        boolean removed = realm.delete(clazz, objects);
        objects.clear();
        return removed;
    }
}
