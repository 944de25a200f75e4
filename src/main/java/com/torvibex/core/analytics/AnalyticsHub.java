/*
 * Fans out analytics calls to a list of loggers. Each call is queued on one background thread, so
 * the caller returns at once and each tracker receives calls in the order they were made.
 * Constructing a hub also publishes it as the static instance that getInstance returns.
 * logException sends the exception to each tracker and also sends an "error_" prefixed event
 * describing it.
 */
package com.torvibex.core.analytics;

import android.support.annotation.NonNull;

import com.torvibex.core.analytics.impl.AnalyticsLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Hub which forwards all calls to its trackers on a single background thread
 */
public final class AnalyticsHub extends AnalyticsLogger {

    /**
     * Set by the constructor, so each newly built hub replaces the one returned before.
     */
    public static AnalyticsHub instance;
    List<? extends AnalyticsLogger> trackers;
    /**
     * Only one worker thread, so queued tasks run one at a time in submission order. A
     * startTimedEvent followed by endTimedEvent for the same name reaches every tracker in that
     * order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public AnalyticsHub(List<? extends AnalyticsLogger> trackers) {
        instance = this;
        this.trackers = trackers;
    }

    /**
     * Returns the most recently constructed hub, and throws IllegalStateException if none has been
     * constructed yet.
     */
    public static synchronized AnalyticsHub getInstance() {
        if (instance == null) {
            throw new IllegalStateException("init() should be called before calling get()");
        }
        return instance;
    }

    @Override
    public final void logEvent(final String eventName, final Map<String, String> params) {
        getClass().getSimpleName();

        buildLogMessage("log()", eventName, params);

        // The params map is captured by reference and read later on the worker thread. A caller
        // that changes the map after this call may change what the trackers receive.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (AnalyticsLogger tracker : trackers) {
                    tracker.logEvent(eventName, params);
                }
            }
        });
    }

    @Override
    public final void startTimedEvent(final String eventName, final Map<String, String> params) {
        getClass().getSimpleName();

        buildLogMessage("startTimedEvent()", eventName, null);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (AnalyticsLogger tracker : trackers) {
                    tracker.startTimedEvent(eventName, params);
                }
            }
        });
    }

    @Override
    public final void endTimedEvent(final String eventName){
        getClass().getSimpleName();

        buildLogMessage("stopTimedEvent()", eventName, null);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (AnalyticsLogger tracker : trackers) {
                    tracker.endTimedEvent(eventName);
                }
            }
        });
    }

    @Override
    public final void logException(final String eventName, final Exception exception) {

        getClass().getSimpleName();
        buildLogMessage("logError()", eventName, exception);

        executor.execute(new Runnable() {
            @Override
            public void run() {

                // Each tracker gets logException first and then an event. For eventName "sync" and
                // an IOException with message "timeout", the event is "error_sync" with
                // full_exception "IOException: timeout", exception_class "IOException" and
                // exception_message "timeout".
                for (AnalyticsLogger tracker : trackers) {
                    tracker.logException(eventName, exception);

                    // also log the error as an event
                    Map<String, String> params = new HashMap<>();
                    params.put("full_exception", exception.getClass().getSimpleName() + ": " + exception.getMessage());
                    params.put("exception_class", exception.getClass().getSimpleName());
                    params.put("exception_message", exception.getMessage());
                    tracker.logEvent("error_" + eventName, params);
                }

            }
        });
    }

    /**
     * Unlike the methods above, setUserProperty and log only forward, with no message building.
     */
    @Override
    public final void setUserProperty(final String name, final String value) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (AnalyticsLogger tracker : trackers) {
                    tracker.setUserProperty(name, value);
                }
            }
        });
    }

    @Override
    public final void log(final String eventName) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (AnalyticsLogger tracker : trackers) {
                    tracker.log(eventName);
                }
            }
        });
    }

    @NonNull
    private static String buildLogMessage(String methodName, String event, Object params) {
        // ("log()", "open", {a=1}) gives "log() event=open; params={a=1}", and with null params
        // the text ends after "; ".
        String message = methodName + " event=" + event + "; ";
        if (params != null) {
            message += "params=" + params.toString();
        }
        return message;
    }
}
