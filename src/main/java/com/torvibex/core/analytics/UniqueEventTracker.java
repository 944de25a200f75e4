package com.torvibex.core.analytics;

import com.torvibex.core.analytics.impl.AnalyticsLogger;
import com.torvibex.core.util.PreferencesHelper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Logs an Event only once per set of params. If we try again, it checks if it's already been logged
 */
public abstract class UniqueEventTracker implements EventTracker {

    /**
     * Tracker to which events are delegated
     */
    public AnalyticsLogger tracker;

    public UniqueEventTracker(AnalyticsLogger tracker) {
        this.tracker = tracker;
    }

    /**
     * Logs just the event name (no parameters), without the uniqueness check
     *
     * @param eventName name of logged event
     */
    public void logEventName(String eventName) {
        // null params bypass the uniqueness check; logEvent below needs a non-null map.
        tracker.logEvent(eventName, null);
    }

    @Override
    public final void logEvent(String eventName, Map<String, String> params) {

        boolean alreadyCalled = false;

        // The key is the params sorted by name, so {screen=home} becomes "{screen=home}" whatever
        // the map's iteration order. params must not be null.
        PreferencesHelper preferencesHelper = PreferencesHelper.getInstance();

        //Load the set of params already logged for this event
        Set<String> eventsParams = preferencesHelper.get(eventName, Collections.EMPTY_SET);

        //verify that its params were not logged yet
        String loggedParams = new TreeMap<>(params).toString();
        alreadyCalled = eventsParams.contains(loggedParams);

        if (alreadyCalled == false) {
            tracker.logEvent(eventName, params);

            // Copied because the loaded set may be Collections.EMPTY_SET, which cannot be
            // modified.
            Set<String> temp = new HashSet<>();
            temp.addAll(eventsParams);
            temp.add(loggedParams);

            //save by name, because we should overwrite entire set of params for event
            preferencesHelper.put(eventName, temp);
        }
    }

    @Override
    public final void logClick(String eventName) {
        // For example, "buy" is sent as "buy_click" with no params and no uniqueness check.
        tracker.logEvent(eventName + "_click", null);
    }

}
