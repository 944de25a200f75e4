/*
 * Stores and reads integers by key in the PreferencesHelper inherited from LocalizedStrings; a
 * missing key reads as 0.
 */
package com.torvibex.core.prefs;

import com.torvibex.core.util.PreferencesHelper;

public class IntPreference extends LocalizedStrings {
    public IntPreference(PreferencesHelper store) {
        super(store);
    }

    public final void putInt(String key, int value) {
        store.put(key, value);
    }

    public final int getInt(String key) {
        return store.get(key, 0);
    }
}
