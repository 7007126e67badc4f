// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Remote Config is not served). There is no
// remote server: a fetch activates nothing, and a key without a value reads as the library's empty default.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseRemoteConfig {
    public static final String DEFAULT_VALUE_FOR_STRING = "";

    private static FirebaseRemoteConfig instance;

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
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /**
     * Resolves to whether new values were activated: never, as nothing is fetched.
     */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    /**
     * No value was ever fetched or set, so every key reads as the library's default for strings.
     */
    public String getString(String key) {
        return DEFAULT_VALUE_FOR_STRING;
    }
}
