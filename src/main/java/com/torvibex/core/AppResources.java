/*
 * Re-exports the app module's generated R ids as plain int constants, grouped by resource kind, so
 * the core classes can name layouts, view ids, strings and a style through AppResources instead of
 * importing the app's R. Each constant holds the same value as its R counterpart, so renaming or
 * removing a resource in the app module breaks compilation here.
 */
package com.torvibex.core;

import com.torvibex.ringtoneslicer.R;

/**
 * The app's resources that the core classes use.
 */
public final class AppResources {

    /**
     * Layout ids: the feedback screen, the bottom dialog and the rows of the app chooser list.
     */
    public static final class LayoutResources {
        public static final int activity_feedback = R.layout.activity_feedback;
        public static final int bottom_dialog = R.layout.bottom_dialog;
        public static final int list_item_app_chooser = R.layout.list_item_app_chooser;
    }

    /**
     * View ids: six share the bottomDialog_ prefix, and the other three are named text, app_icon
     * and app_title.
     */
    public static final class IdResources {
        public static final int text = R.id.text;
        public static final int app_icon = R.id.app_icon;
        public static final int app_title = R.id.app_title;
        public static final int bottomDialog_icon = R.id.bottomDialog_icon;
        public static final int bottomDialog_title = R.id.bottomDialog_title;
        public static final int bottomDialog_content = R.id.bottomDialog_content;
        public static final int bottomDialog_custom_view = R.id.bottomDialog_custom_view;
        public static final int bottomDialog_cancel = R.id.bottomDialog_cancel;
        public static final int bottomDialog_ok = R.id.bottomDialog_ok;
    }

    /**
     * The rate-us strings come in three stages, one, pos and neg, and each stage has the same four
     * parts: a title, a message, a negative text and a positive text.
     */
    public static final class StringResources {
        public static final int cant_open_google_play_dialog = R.string.cant_open_google_play_dialog;
        public static final int feedback_cant_be_empty = R.string.feedback_cant_be_empty;
        public static final int feedback_no_mail_app = R.string.feedback_no_mail_app;
        public static final int feedback_send_via = R.string.feedback_send_via;
        public static final int rate_us_stage_one_title = R.string.rate_us_stage_one_title;
        public static final int rate_us_stage_one_message = R.string.rate_us_stage_one_message;
        public static final int rate_us_stage_one_neg = R.string.rate_us_stage_one_neg;
        public static final int rate_us_stage_one_pos = R.string.rate_us_stage_one_pos;
        public static final int rate_us_stage_pos_title = R.string.rate_us_stage_pos_title;
        public static final int rate_us_stage_pos_message = R.string.rate_us_stage_pos_message;
        public static final int rate_us_stage_pos_neg = R.string.rate_us_stage_pos_neg;
        public static final int rate_us_stage_pos_pos = R.string.rate_us_stage_pos_pos;
        public static final int rate_us_stage_neg_title = R.string.rate_us_stage_neg_title;
        public static final int rate_us_stage_neg_message = R.string.rate_us_stage_neg_message;
        public static final int rate_us_stage_neg_neg = R.string.rate_us_stage_neg_neg;
        public static final int rate_us_stage_neg_pos = R.string.rate_us_stage_neg_pos;
    }

    /**
     * The only style exported, under the name BottomDialogs.
     */
    public static final class StyleResources {
        public static final int BottomDialogs = R.style.BottomDialogs;
    }
}
