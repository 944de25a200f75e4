package com.torvibex.core.analytics;

import java.util.Map;

/**
 * General interface for event trackers.
 */
public interface  EventTracker {

    /**
     * Logs an event
     *
     * @param eventName name of logged event
     * @param params    map of parameters for logging
     */
    void logEvent(String eventName, Map<String, String> params);

    /**
     * general logging for clicks on UI elements. It should be used if you don't want attach
     * any params to event
     *
     * @param eventName name of clicked UI element
     */
    void logClick(String eventName);
}
