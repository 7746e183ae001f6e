package cz.pb.hce.test_tool;

import android.content.Context;

import io.realm.Realm;

/**
 * This class is a Realm database initializer single ton.<br>
 * It initializes Realm once with the application context and hands out Realm instances.<br>
 *
 * @see Realm
 */
public enum DbInitializer {

    // enum single ton pattern
    INSTANCE;

    // attributes
    private boolean initialized;

    /**
     * Gets the default Realm instance, initializing Realm on the first call.<br>
     * Each call returns an instance the caller should close when done with it.
     *
     * @param context Context, only its application context is kept
     * @return <code>Realm</code>
     */
    public synchronized Realm getRealm(Context context) {
        // Synchronized, so concurrent first calls run Realm.init only once. Only the application
        // context is passed on, so no activity is kept alive by it.
        if (!initialized) {
            Realm.init(context.getApplicationContext());
            initialized = true;
        }
        return Realm.getDefaultInstance();
    }
}
