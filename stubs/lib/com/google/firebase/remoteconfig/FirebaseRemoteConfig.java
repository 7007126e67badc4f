// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Remote Config is not served). The remote
// server is the values published here (a test's call; the app publishes nothing): a fetch activates them, and a
// key without a value reads as the library's empty default.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static final String DEFAULT_VALUE_FOR_STRING = "";

    private static FirebaseRemoteConfig instance;

    /** The values the Remote Config server holds for this project. */
    private static final Map<String, String> published = new HashMap<>();

    private final Map<String, String> active = new HashMap<>();

    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // The settings are only stored: fetchAndActivate ignores the minimum fetch interval and
        // always takes the published values, whereas the library serves cached values until the
        // interval passes.
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Sets a value on the server side, as the Remote Config console does. */
    public static synchronized void publish(String key, String value) {
        published.put(key, value);
    }

    /**
     * Fetches the published values and activates them; resolves to whether the active values changed.
     */
    public Task<Boolean> fetchAndActivate() {
        synchronized (FirebaseRemoteConfig.class) {
            boolean changed = !active.equals(published);
            active.clear();
            active.putAll(published);
            return Tasks.forResult(changed);
        }
    }

    /**
     * The activated value, or the library's default for strings when the key has none.
     */
    public String getString(String key) {
        synchronized (FirebaseRemoteConfig.class) {
            String value = active.get(key);
            return value != null ? value : DEFAULT_VALUE_FOR_STRING;
        }
    }
}
