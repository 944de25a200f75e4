/*
 * Maps each privacy choice to a fixed preference key and reads or writes it through
 * PrivacyPrefsStorage, which answers false for a key never stored.
 */
package com.torvibex.core.privacy;

/**
 * Keeps the choices in the storage it is given. Both are off until the user turns them on.
 */
public class PrivacyManagerImpl implements PrivacyManager {

    /**
     * These strings are the stored keys, so changing one makes earlier saved choices read as off.
     */
    private static final String KEY_CRASHLYTICS = "privacy_crashlytics";
    private static final String KEY_ANALYTICS = "privacy_analytics";
    private static final String KEY_CONFIRMED = "privacy_confirmed";

    private final PrivacyPrefsStorage storage;

    /**
     * All reads and writes go through this storage, and this class holds no value of its own.
     */
    public PrivacyManagerImpl(PrivacyPrefsStorage storage) {
        this.storage = storage;
    }

    @Override
    public boolean isCrashlyticsEnabled() {
        return storage.get(KEY_CRASHLYTICS);
    }

    @Override
    public boolean isAnalyticsEnabled() {
        return storage.get(KEY_ANALYTICS);
    }

    @Override
    public void setCrashlyticsEnabled(boolean enabled) {
        storage.put(KEY_CRASHLYTICS, enabled);
    }

    @Override
    public void setAnalyticsEnabled(boolean enabled) {
        storage.put(KEY_ANALYTICS, enabled);
    }

    @Override
    public void confirm() {
        storage.put(KEY_CONFIRMED, true);
    }
}
