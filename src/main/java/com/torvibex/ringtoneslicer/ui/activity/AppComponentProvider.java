/*
 * Supplies the rating dialog's three configurations to the component provider: a first stage built
 * with the app's name, then positive and negative follow-up stages. It also holds the shared
 * analytics hub. Each call builds a new stage object.
 */
package com.torvibex.ringtoneslicer.ui.activity;

import com.torvibex.core.analytics.AnalyticsHub;
import com.torvibex.core.arch.app.component.ComponentProvider;
import com.torvibex.core.ratedialog.config.RatingConfig;
import com.torvibex.core.ratedialog.config.RatingConfigProvider;
import com.torvibex.core.rateus.stage.RateUsFirstStage;
import com.torvibex.core.rateus.stage.RateUsNegativeStage;
import com.torvibex.core.rateus.stage.RateUsPositiveStage;
import com.torvibex.core.util.StringUtils;
import com.torvibex.ringtoneslicer.R;

public final class AppComponentProvider extends ComponentProvider implements RatingConfigProvider {

	protected final AnalyticsHub analytics = AnalyticsHub.getInstance();

	@Override
	public RatingConfig initialConfig() {
		// Only the first stage gets the app name, and it is read from resources each time this is
		// called.
		return new RateUsFirstStage(StringUtils.getString(R.string.app_name));
	}

	@Override
	public RatingConfig likeConfig() {
		return new RateUsPositiveStage();
	}

	@Override
	public RatingConfig dislikeConfig() {
		return new RateUsNegativeStage();
	}
}
