/*
 * Declares the operations each analytics backend provides: named events with an optional attribute
 * map, exceptions, user properties, plain log lines, and timed events that are started and then
 * ended by name.
 */
package com.torvibex.core.analytics.impl;

import android.support.annotation.Nullable;

import java.util.Map;

public abstract class AnalyticsLogger {
    public abstract void logEvent(String name, @Nullable Map<String, String> attributes);
    public abstract void logException(String message, Exception ex);
    public abstract void setUserProperty(String name, String value);
    public abstract void log(String message);

    public abstract void startTimedEvent(String name, Map<String, String> attributes);
    public abstract void endTimedEvent(String name);
}
