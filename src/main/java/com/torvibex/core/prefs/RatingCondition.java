/*
 * Declares a single check, isMet, that takes no arguments.
 */
package com.torvibex.core.prefs;

public interface RatingCondition {
    boolean isMet();
}
