package com.torvibex.core.privacy;

import com.torvibex.core.util.PreferencesHelper;

/**
 * The privacy flags, kept in the app's preferences; a flag never stored is off.
 */
public class PrivacyPrefsStorage {

    private final PreferencesHelper preferences;

    public PrivacyPrefsStorage(PreferencesHelper preferences) {
        this.preferences = preferences;
    }

    boolean get(String key) {
        return preferences.get(key, false);
    }

    void put(String key, boolean value) {
        preferences.put(key, value);
    }
}
