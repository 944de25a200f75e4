package com.torvibex.core.analytics.impl;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import java.util.Locale;
import java.util.Map;

public final class FirebaseLogger extends TimedEventLogger {
    private FirebaseAnalytics firebase;

    public FirebaseLogger(Context context) {
        firebase = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public final void logEvent(String name, @Nullable Map<String, String> attributes) {
        Bundle bundle = new Bundle();
        if (attributes != null) {
            for (String key : attributes.keySet()) {
                String value = attributes.get(key);
                // Keys are sanitized and values passed unchanged. Keys that sanitize alike
                // overwrite each other.
                bundle.putString(sanitizeKey(key), value);
            }
        }
        firebase.logEvent(sanitizeKey(name), bundle);
    }

    @Override public final void logException(String message, Exception ex) {
        FirebaseCrash.report(ex);
    }

    @Override
    public final void setUserProperty(String name, String value) {
        // The property name is passed unchanged, unlike event names and keys.
        firebase.setUserProperty(name, value);
    }

    @Override public final void log(String message) {
        FirebaseCrash.log(message);
    }

    /**
     * Lowercases in the root locale, turns spaces into underscores and truncates to 32
     * characters. For example, "Rate Us Dialog" becomes "rate_us_dialog". Null or empty gives "".
     */
    private static String sanitizeKey(String key) {
        if (!TextUtils.isEmpty(key)) {
            key = key.toLowerCase(Locale.ROOT).replace(" ", "_");
            if (key.length() > 32) {
                return key.substring(0, 32);
            }
        } else {
            return "";
        }
        return key;
    }
}
