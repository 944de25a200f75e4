/*
 * Turns plain event names into per-save-count events, so each name is logged at most once for each
 * saved-file count, and only while that count is at most 20.
 */
package com.torvibex.ringtoneslicer.settings;

import com.torvibex.core.analytics.UniqueEventTracker;
import com.torvibex.core.analytics.impl.AnalyticsLogger;

public final class CountingPrefs extends UniqueEventTracker {

    private AppSettings settings;

    public CountingPrefs(AnalyticsLogger logger, AppSettings settings) {
        super(logger);
        this.settings = settings;
    }

    @Override
    public final void logEventName(String eventName) {
        // Without settings, names are passed through unchanged.
        if (settings == null) {
            super.logEventName(eventName);
        } else {

            int currentSaved = settings.getSaveFilesNumber();
            // The last count logged for an event is kept as an int under the event name itself.
            // Example: event open at count 3 sends main_open_3 once, and fires again only after
            // the count changes, as main_open_4.
            boolean alreadyLogged = currentSaved == settings.getInt(eventName);
            boolean lessThanReasonable = currentSaved <= 20;

            if (!alreadyLogged && lessThanReasonable) {
                String numberedEventName = "main_" + eventName + "_" + currentSaved;
                settings.putInt(eventName, currentSaved);
                super.logEventName(numberedEventName);
            }
        }
    }
}
