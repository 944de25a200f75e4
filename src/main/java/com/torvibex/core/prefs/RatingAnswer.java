package com.torvibex.core.prefs;

/**
 * Each answer has an explicit numeric code, so reordering the constants leaves the codes
 * unchanged.
 */
public enum RatingAnswer {
    NOT_ANSWERED(0),
    RATED(1),
    REFUSED_TO_RATE(2),
    DO_NOT_LIKE_APP(3);

    int code;

    RatingAnswer(int code) {
        this.code = code;
    }
}
