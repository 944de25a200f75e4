/*
 * Builds CountingPrefs over one shared AppSettings, giving PrefixedTracker either no event prefix
 * or the filepick_ prefix.
 */
package com.torvibex.ringtoneslicer.settings;

import com.torvibex.core.analytics.PrefixedTracker;

public final class SettingsFactory {

    public AppSettings settings;

    public SettingsFactory(AppSettings settings) {
        this.settings = settings;
    }

    public final CountingPrefs createDefaultPrefs() {
        return new CountingPrefs(new PrefixedTracker(""), settings);
    }

    public final CountingPrefs createFilePickPrefs() {
        return new CountingPrefs(new PrefixedTracker("filepick_"), settings);
    }

}
