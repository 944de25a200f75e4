/*
 * Configures the negative rating dialog stage. Each override returns the string resource for the
 * title, the message, the cancel text or the action text, with no formatting applied.
 */
package com.torvibex.core.rateus.stage;

import com.torvibex.core.AppResources.StringResources;
import com.torvibex.core.ratedialog.config.RatingDialogConfigBase;

public final class RateUsNegativeStage extends RatingDialogConfigBase {

    @Override
    protected final int titleResId() {
        return StringResources.rate_us_stage_neg_title;
    }

    @Override
    protected final int messageResId() {
        return StringResources.rate_us_stage_neg_message;
    }

    @Override
    protected final int cancelResId() {
        return StringResources.rate_us_stage_neg_neg;
    }

    @Override
    protected final int actionResId() {
        return StringResources.rate_us_stage_neg_pos;
    }
}
