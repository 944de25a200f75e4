/*
 * Keeps app counters and the last browsed folder in a preference store, under keys named by the
 * Key enum. Saving a file bumps a counter that is also pushed to analytics as a user property.
 * ImpressionChecker compares that counter with the stored marketing count and a remote threshold,
 * and CountingPrefs reads it to number events.
 */
package com.torvibex.ringtoneslicer.settings;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.torvibex.core.analytics.AnalyticsHub;
import com.torvibex.core.prefs.IntPreference;
import com.torvibex.core.prefs.LocalizedStrings;
import com.torvibex.core.util.PreferencesHelper;

public final class AppSettings extends IntPreference {

    private AnalyticsHub analytics;

    public AppSettings(PreferencesHelper preferencesHelper) {
        super(preferencesHelper);
        analytics = AnalyticsHub.getInstance();
    }
    static {
        // Registers a fallback name for each key. All of them use the enum name except
        // SAVE_FILES_NUMBER_LEGACY, which maps to a distinct literal name.
        fallbackStrings.put(Key.FILE_LAST_FOLDER, Key.FILE_LAST_FOLDER.name());
        fallbackStrings.put(Key.SAVE_FILES_NUMBER, Key.SAVE_FILES_NUMBER.name());
        fallbackStrings.put(Key.TIMES_MARKER_HINT_WAS_SHOWN, Key.TIMES_MARKER_HINT_WAS_SHOWN.name());
        fallbackStrings.put(Key.SAVE_FILES_NUMBER_LEGACY, "numberOfSavedRingtones");
        fallbackStrings.put(Key.MARKETING_SHOWN_AD_FOR_FILES_COUNT, Key.MARKETING_SHOWN_AD_FOR_FILES_COUNT.name());
    }

    public static boolean isMp3Enabled() {
        return FirebaseRemoteConfig.getInstance().getBoolean("config_mp3_enabled");
    }

    // Number of saved files - START
    public final int getSaveFilesNumber() {
        return store.get(getString(Key.SAVE_FILES_NUMBER), 0);
    }
    public final void incrementSaveFilesNumber() {
        String key = getString(Key.SAVE_FILES_NUMBER);
        // Example: a stored 4 becomes 5, and the saved_files user property is set to the string
        // "5".
        int number = getSaveFilesNumber() + 1;
        store.put(key, number);
        analytics.setUserProperty("saved_files", String.valueOf(number));
    }
    /**
     * Stores the saved-file count at which the marketing ad was shown.
     * ImpressionChecker.isMarketingAdDue treats the ad as due whenever the saved count differs
     * from it.
     */
    public final void setMarketingAdFilesCount(int numberOfFiles) {
        store.put(getString(Key.MARKETING_SHOWN_AD_FOR_FILES_COUNT), numberOfFiles);
    }
    public final int getMarketingAdFilesCount() {
        return store.get(getString(Key.MARKETING_SHOWN_AD_FOR_FILES_COUNT), 0);
    }
    // Number of saved files - END

    // Marker hint - START
    public final void incrementMarkerHintCount() {
        int number = store.get(getString(Key.TIMES_MARKER_HINT_WAS_SHOWN), 0) + 1;
        store.put(getString(Key.TIMES_MARKER_HINT_WAS_SHOWN), number);
    }
    public final boolean shouldShowMarkerHint() {
        // True until the hint has been counted twice: after 0 or 1 increments it returns true, and
        // after 2 it returns false.
        return store.get(getString(Key.TIMES_MARKER_HINT_WAS_SHOWN), 0) < 2;
    }
    // Marker hint - END

    // File pick dialog - START
    public final String getFileLastFolder() {
        // Returns an empty string when no folder has been stored.
        return store.get(getString(Key.FILE_LAST_FOLDER), "");
    }
    public final void setFileLastFolder(String folder) {
        store.put(getString(Key.FILE_LAST_FOLDER), folder);
    }
    // File pick dialog - END

    public enum Key implements LocalizedStrings.StringKey {

        FILE_LAST_FOLDER,
        SAVE_FILES_NUMBER,
        SAVE_FILES_NUMBER_LEGACY,
        MARKETING_SHOWN_AD_FOR_FILES_COUNT,
        TIMES_MARKER_HINT_WAS_SHOWN
    }

}
