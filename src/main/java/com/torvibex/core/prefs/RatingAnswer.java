/*
 * Persists the reply to the rate-us prompt as an int code under a single preference key,
 * "rate_us_answer".
 */
package com.torvibex.core.prefs;

import com.torvibex.core.util.PreferencesHelper;

public enum RatingAnswer {
    NOT_ANSWERED(0),
    RATED(1),
    REFUSED_TO_RATE(2),
    DO_NOT_LIKE_APP(3);

    int code;

    RatingAnswer(int code) {
        this.code = code;
    }

    /**
     * Stores this answer's code, which {@link #isAnswered()} reads back.
     */
    public final void save() {
        PreferencesHelper.getInstance().put("rate_us_answer", code);
    }

    public static boolean isAnswered() {
        // When nothing has been saved, the default code 0 gives false. Saving NOT_ANSWERED makes
        // this false again.
        return PreferencesHelper.getInstance().get("rate_us_answer", NOT_ANSWERED.code) != NOT_ANSWERED.code;
    }
}
