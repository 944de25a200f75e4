/*
 * Looks up text for a StringKey from two static maps shared by all instances, and also holds a
 * PreferencesHelper for subclasses.
 */
package com.torvibex.core.prefs;

import com.torvibex.core.util.PreferencesHelper;
import com.torvibex.core.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class LocalizedStrings {

    protected static final Map<StringKey, Integer> resourceIds = new HashMap<>();
    protected static final Map<StringKey, String> fallbackStrings = new HashMap<>();

    protected PreferencesHelper store;

    public LocalizedStrings(PreferencesHelper store) {
        this.store = store;
    }

    public static String getString(StringKey key) {
        // A resource id takes priority over a fallback string. A key found in neither map gives
        // null.
        return resourceIds.containsKey(key) ? StringUtils.getString(resourceIds.get(key)) : fallbackStrings.get(key);
    }

    public interface StringKey {
    }
}
