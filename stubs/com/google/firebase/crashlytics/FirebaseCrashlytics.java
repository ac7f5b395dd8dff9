// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics: never sends, never throws; reports go to the log.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private volatile boolean collectionEnabled;
    private final Map<String, String> customKeys = Collections.synchronizedMap(new HashMap<>());

    private FirebaseCrashlytics() {}

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /** Off until switched on, as with the manifest flag off. */
    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public boolean isCrashlyticsCollectionEnabled() {
        return collectionEnabled;
    }

    public void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public void recordException(Throwable throwable) {
        // Crashlytics keeps the exception for upload when collection is on, but here it is only
        // logged with the custom keys, whatever the setting.
        Log.w(TAG, "Not sent (collection " + (collectionEnabled ? "on" : "off") + ") " + customKeys, throwable);
    }
}
