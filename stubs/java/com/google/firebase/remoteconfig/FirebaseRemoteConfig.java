/* Stand-in for Firebase Remote Config, which cannot be had here: every value is the app's default. */
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Values come only from setDefaults, whereas Firebase Remote Config can also fetch them from its
 * server.
 */
public final class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private final Map<String, Object> values = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public void setDefaults(Map<String, Object> defaults) {
        values.clear();
        values.putAll(defaults);
    }

    public boolean getBoolean(String key) {
        Object value = values.get(key);
        return value != null && Boolean.parseBoolean(value.toString());
    }

    public long getLong(String key) {
        Object value = values.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }
}
