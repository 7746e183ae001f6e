// Stand-in for Realm's io.realm.RealmQuery: an in-memory store; Realm's native library cannot run on the JVM.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * Query over the stored objects of one model class. Fields are named as declared in the model.
 */
public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<String> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    /**
     * Keeps only the objects whose String field equals the value (case-sensitive, null matches null).
     *
     * @throws IllegalArgumentException if the model has no String field of that name
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        Field field = Realm.field(clazz, fieldName);
        if (field.getType() != String.class) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not a String.");
        }
        fields.add(field);
        values.add(value);
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, clazz, matches());
    }

    private List<E> matches() {
        List<E> result = new ArrayList<>();
        for (E object : realm.objects(clazz)) {
            boolean matches = true;
            // Every condition must hold, since this stub has no or() or groups, unlike Realm's
            // RealmQuery.
            for (int i = 0; i < fields.size() && matches; i++) {
                matches = Objects.equals(Realm.get(fields.get(i), object), values.get(i));
            }
            if (matches) {
                result.add(object);
            }
        }
        return result;
    }

    /**
     * Finds the matching objects ordered by a Comparable field; null values come first in ascending order.
     *
     * @throws IllegalArgumentException if the model has no Comparable field of that name
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        Field field = Realm.field(clazz, fieldName);
        if (!field.getType().isPrimitive() && !Comparable.class.isAssignableFrom(field.getType())) {
            throw new IllegalArgumentException("Field '" + fieldName + "' cannot be sorted.");
        }
        Comparator<E> comparator = Comparator.comparing(
                object -> (Comparable) Realm.get(field, object), Comparator.nullsFirst(Comparator.naturalOrder()));
        List<E> result = matches();
        result.sort(sortOrder == Sort.DESCENDING ? comparator.reversed() : comparator);
        return new RealmResults<>(realm, clazz, result);
    }

    public long count() {
        return matches().size();
    }
}
