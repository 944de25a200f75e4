package com.torvibex.core.analytics;

import android.support.annotation.Nullable;

import com.torvibex.core.analytics.impl.AnalyticsLogger;

import java.util.Map;

/**
 * Prepends a fixed prefix to event names and forwards to the hub. It also sends a log line for
 * each event.
 */
public final class PrefixedTracker extends AnalyticsLogger {

    private String prefix;
    private AnalyticsLogger delegate;

    public PrefixedTracker(String prefix) {
        this.prefix = prefix;
        // Captures the hub current at construction. It throws if none exists yet, and later hubs
        // are not picked up.
        delegate = AnalyticsHub.getInstance();
    }

    @Override
    public final void logEvent(String eventName, @Nullable Map<String, String> params) {
        eventName = prefix + eventName;
        delegate.logEvent(eventName, params);
        // With prefix "main_" and event "open", the hub gets "main_open" and log gets
        // "log__main_open".
        log("log__" + eventName);
    }

    @Override
    public final void startTimedEvent(String eventName, Map<String, String> params) {
        eventName = prefix + eventName;
        delegate.startTimedEvent(eventName, params);
        log("start_timed_" + eventName);
    }

    @Override
    public final void endTimedEvent(String eventName) {
        eventName = prefix + eventName;
        delegate.endTimedEvent(eventName);
        log("stop_timed_" + eventName);
    }

    @Override
    public final void logException(String eventName, Exception exception) {
        delegate.logException(prefix + eventName, exception);
        // The log line uses the unprefixed name, "error_open", while the hub receives
        // "main_open".
        log("error_" + eventName);
    }

    @Override
    public final void setUserProperty(String name, String value) {
        // User properties and log lines pass through without the prefix.
        delegate.setUserProperty(name, value);
    }

    @Override
    public final void log(String eventName) {
        delegate.log(eventName);
    }
}
