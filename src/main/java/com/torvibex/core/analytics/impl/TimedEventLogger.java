/*
 * Keeps two maps keyed by event name: the start time from System.currentTimeMillis and the
 * caller's attributes. endTimedEvent works out the elapsed time, maps it to a text bucket, merges
 * in the stored attributes and calls the subclass's logEvent. Entries are never removed. A later
 * endTimedEvent for the same name therefore logs again, measured from the same start, and a new
 * startTimedEvent overwrites both entries.
 */
package com.torvibex.core.analytics.impl;

import android.support.annotation.CallSuper;

import java.util.HashMap;
import java.util.Map;

/**
 * Times named events between startTimedEvent and endTimedEvent, then reports them through
 * logEvent with a duration bucket.
 */
public abstract class TimedEventLogger extends AnalyticsLogger {
    private Map<String, Long> eventStartTimes = new HashMap<>();
    private Map<String, Map<String, String>> eventParams = new HashMap<>();

    @Override
    public final void startTimedEvent(String name, Map<String, String> attributes) {
        eventStartTimes.put(name, System.currentTimeMillis());
        // Null attributes are stored as null and skipped when the event ends.
        eventParams.put(name, attributes);
    }

    @Override
    @CallSuper
    public final void endTimedEvent(String name) {
        // Ending a name that was never started does nothing.
        if (eventStartTimes.containsKey(name)) {
            Map<String, String> params = eventParams.get(name);
            long millis = System.currentTimeMillis() - eventStartTimes.get(name);
            Map<String, String> attributes = new HashMap<>();
            // Buckets are checked in rising order and the first match wins. For example, 1300 ms
            // gives "< 1.5sec". Past 5 seconds, whole seconds are used with integer division, so
            // 7400 ms gives "> 7sec".
            attributes.put("event_time",
                           millis == 0 ? "0ms" :
                           millis < 100 ? "< 100ms" :
                           millis < 250 ? "< 250ms" :
                           millis < 500 ? "< 500ms" :
                           millis < 750 ? "< 750ms" :
                           millis < 1000 ? "< 1sec" :
                           millis < 1250 ? "< 1.25sec" :
                           millis < 1500 ? "< 1.5sec" :
                           millis < 1750 ? "< 1.75sec" :
                           millis < 2000 ? "< 2sec" :
                           millis < 2500 ? "< 2.5sec" :
                           millis < 3000 ? "< 3sec" :
                           millis < 3500 ? "< 3.5sec" :
                           millis < 4000 ? "< 4sec" :
                           millis < 4500 ? "< 4.5sec" :
                           millis < 5000 ? "< 5sec" :
                           "> " + millis / 1000 + "sec");
            // The caller's attributes are added after event_time, so a caller key named
            // "event_time" replaces the bucket.
            if (params != null && !params.isEmpty()) {
                attributes.putAll(params);
            }
            logEvent(name, attributes);
        }
    }
}
