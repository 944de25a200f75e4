/*
 * Configures the positive rating dialog stage with fixed string resources for its title, message,
 * cancel and action texts.
 */
package com.torvibex.core.rateus.stage;

import com.torvibex.core.AppResources.StringResources;
import com.torvibex.core.ratedialog.config.RatingDialogConfigBase;
import com.torvibex.core.util.StringUtils;

public final class RateUsPositiveStage extends RatingDialogConfigBase {

    @Override
    protected final int titleResId() {
        return StringResources.rate_us_stage_pos_title;
    }

    @Override
    public final String getMessage() {
        // Formats the message resource with a fixed literal argument rather than using its plain
        // text; messageResId still returns the same resource id.
        return StringUtils.getFormattedString(StringResources.rate_us_stage_pos_message, "\uD83C\uDF1F\uD83C\uDF1F\uD83C\uDF1F\uD83C\uDF1F\uD83C\uDF1F");
    }

    @Override
    protected final int messageResId() {
        return StringResources.rate_us_stage_pos_message;
    }

    @Override
    protected final int cancelResId() {
        return StringResources.rate_us_stage_pos_neg;
    }

    @Override
    protected final int actionResId() {
        return StringResources.rate_us_stage_pos_pos;
    }
}
