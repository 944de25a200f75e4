/*
 * Configures the first rating dialog stage by mapping the title, message, cancel and action texts
 * to string resources. The title is also formatted with the product name given to the constructor.
 */
package com.torvibex.core.rateus.stage;

import com.torvibex.core.AppResources.StringResources;
import com.torvibex.core.ratedialog.config.RatingDialogConfigBase;
import com.torvibex.core.util.StringUtils;

public final class RateUsFirstStage extends RatingDialogConfigBase {

    private String productName;

    @Override
    public final String getTitle() {
        // Overrides the base title by inserting productName into the title resource's format;
        // titleResId still returns the unformatted resource id.
        return StringUtils.getFormattedString(StringResources.rate_us_stage_one_title, productName);
    }

    @Override
    protected final int titleResId() {
        return StringResources.rate_us_stage_one_title;
    }

    @Override
    protected final int messageResId() {
        return StringResources.rate_us_stage_one_message;
    }

    @Override
    protected final int cancelResId() {
        return StringResources.rate_us_stage_one_neg;
    }

    @Override
    protected final int actionResId() {
        return StringResources.rate_us_stage_one_pos;
    }

    public RateUsFirstStage(String productName) {
        this.productName = productName;
    }
}
