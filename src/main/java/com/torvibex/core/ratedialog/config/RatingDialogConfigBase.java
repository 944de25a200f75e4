/*
 * Fills the inherited dialog strings during construction from resource ids returned by the four
 * abstract hooks.
 */
package com.torvibex.core.ratedialog.config;

import com.torvibex.core.util.StringUtils;

public abstract class RatingDialogConfigBase extends RatingDialogStrings {

    public RatingDialogConfigBase() {
        this((byte) 0);
    }

    /**
     * The hooks run inside the constructor, before subclass fields are set, so they must return
     * values that do not depend on those fields.
     */
    private RatingDialogConfigBase(byte ignored) {
        int titleRes = titleResId();
        // A title or message id of 0 or less leaves that string null. The cancel and action labels
        // are always looked up.
        if (titleRes > 0) {
            title = StringUtils.getString(titleRes);
        }
        if (messageResId() > 0) {
            message = StringUtils.getString(messageResId());
        }
        cancelLabel = StringUtils.getString(cancelResId());
        actionLabel = StringUtils.getString(actionResId());
    }

    protected abstract int titleResId();

    protected abstract int messageResId();

    protected abstract int cancelResId();

    protected abstract int actionResId();
}
