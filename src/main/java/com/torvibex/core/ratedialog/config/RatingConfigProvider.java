/*
 * Supplies three RatingConfig objects: an initial one, one for like, one for dislike.
 */
package com.torvibex.core.ratedialog.config;

public interface RatingConfigProvider {
    RatingConfig initialConfig();
    RatingConfig likeConfig();
    RatingConfig dislikeConfig();
}
