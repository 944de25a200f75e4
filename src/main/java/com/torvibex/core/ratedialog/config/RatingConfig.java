package com.torvibex.core.ratedialog.config;

/**
 * The texts of one rating dialog.
 */
public interface RatingConfig {

    String getTitle();

    String getMessage();

    String getCancelText();

    String getActionText();
}
