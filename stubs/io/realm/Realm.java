// Stand-in for Realm's io.realm.Realm: an in-memory store; Realm's native library cannot run on the JVM.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Handle to the store: objects kept per model class in memory while the app runs, shared by all
 * handles. There is one write transaction for the whole store, so it can be begun, written to and
 * committed through different handles. Writes outside it throw IllegalStateException.
 */
public class Realm {

    private static final Object LOCK = new Object();
    private static final Map<Class<?>, List<RealmObject>> STORE = new HashMap<>();
    // Copy of the store taken by beginTransaction; null when no transaction is open.
    private static Map<Class<?>, List<RealmObject>> rollback;
    private static volatile boolean initialized;

    private boolean closed;

    private Realm() {
    }

    public static void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        initialized = true;
    }

    /**
     * @throws IllegalStateException if {@link #init(Context)} has not been called
     */
    public static Realm getDefaultInstance() {
        if (!initialized) {
            throw new IllegalStateException("Call Realm.init(Context) first.");
        }
        // Every call gives a new handle here; Realm hands out one reference-counted instance per
        // thread.
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    /**
     * @throws IllegalStateException if a transaction is already open
     */
    public void beginTransaction() {
        synchronized (LOCK) {
            checkOpen();
            // A transaction open through any handle, even on another thread, throws here; Realm
            // makes the other thread wait instead.
            if (rollback != null) {
                throw new IllegalStateException("A write transaction is already open.");
            }
            rollback = new HashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> entry : STORE.entrySet()) {
                rollback.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            }
        }
    }

    public void commitTransaction() {
        synchronized (LOCK) {
            checkInTransaction();
            rollback = null;
        }
    }

    /**
     * Undoes the objects created, copied and deleted since {@link #beginTransaction()}.
     */
    public void cancelTransaction() {
        synchronized (LOCK) {
            checkInTransaction();
            // Only which objects are stored is restored; fields changed on stored objects stay
            // changed, unlike Realm, which discards every write of the transaction.
            STORE.clear();
            STORE.putAll(rollback);
            rollback = null;
        }
    }

    /**
     * Stores a new object with the given primary key; its RealmList fields start empty.
     *
     * @throws IllegalArgumentException if the class has no @PrimaryKey field or the key is taken
     */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        synchronized (LOCK) {
            checkInTransaction();
            Field primaryKey = primaryKey(clazz);
            if (primaryKey == null) {
                throw new IllegalArgumentException(clazz.getName() + " has no @PrimaryKey field.");
            }
            checkUnique(clazz, primaryKey, primaryKeyValue);
            E object = newInstance(clazz);
            set(primaryKey, object, primaryKeyValue);
            for (Field field : fields(clazz)) {
                if (field.getType() == RealmList.class) {
                    set(field, object, new RealmList<>());
                }
            }
            list(clazz).add(object);
            return object;
        }
    }

    /**
     * Stores a copy of the object's fields (RealmList fields get their own lists) and returns the
     * stored copy; an object already stored is returned as is.
     *
     * @throws IllegalArgumentException if the object's primary key is taken
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealm(E object) {
        synchronized (LOCK) {
            checkInTransaction();
            Class<E> clazz = (Class<E>) object.getClass();
            if (list(clazz).contains(object)) {
                return object;
            }
            Field primaryKey = primaryKey(clazz);
            if (primaryKey != null) {
                checkUnique(clazz, primaryKey, get(primaryKey, object));
            }
            E copy = newInstance(clazz);
            for (Field field : fields(clazz)) {
                Object value = get(field, object);
                set(field, copy, value instanceof RealmList ? copyOf((RealmList<?>) value) : value);
            }
            list(clazz).add(copy);
            return copy;
        }
    }

    /**
     * Closes this handle; the store and any open transaction are kept.
     */
    public void close() {
        closed = true;
    }

    <E extends RealmObject> List<E> objects(Class<E> clazz) {
        synchronized (LOCK) {
            checkOpen();
            List<E> objects = new ArrayList<>();
            for (RealmObject object : list(clazz)) {
                objects.add(clazz.cast(object));
            }
            return objects;
        }
    }

    boolean delete(Class<?> clazz, Collection<?> objects) {
        synchronized (LOCK) {
            checkInTransaction();
            return list(clazz).removeAll(objects);
        }
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException(clazz.getName() + " has no field '" + name + "'.");
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    // The instance fields of a model, its superclasses' included, made accessible.
    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    private static void checkUnique(Class<?> clazz, Field primaryKey, Object value) {
        for (RealmObject object : list(clazz)) {
            if (Objects.equals(get(primaryKey, object), value)) {
                throw new IllegalArgumentException("Primary key value already exists: " + value);
            }
        }
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz.getName() + " needs a no-argument constructor.", e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static RealmList<?> copyOf(RealmList<?> list) {
        RealmList copy = new RealmList();
        copy.addAll(list);
        return copy;
    }

    private static List<RealmObject> list(Class<?> clazz) {
        return STORE.computeIfAbsent(clazz, key -> new ArrayList<>());
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed.");
        }
    }

    private void checkInTransaction() {
        checkOpen();
        if (rollback == null) {
            throw new IllegalStateException("Not in a write transaction; call beginTransaction() first.");
        }
    }
}
