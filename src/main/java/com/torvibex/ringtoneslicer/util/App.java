/*
 * Application subclass that sets up the shared interstitial ad when the app starts. It also gives
 * the base App class the app name, the analytics loggers, the default preference values and the ad
 * app id. onCreate builds the settings and the impression check first, then attaches a new
 * InterstitialAd with the unit id from resources. It schedules a load only when the checker says
 * an ad is due.
 */
package com.torvibex.ringtoneslicer.util;

import com.google.android.gms.ads.InterstitialAd;
import com.torvibex.core.ads.InterstitialAdFactory;
import com.torvibex.core.analytics.impl.AnalyticsLogger;
import com.torvibex.core.analytics.impl.AnswersLogger;
import com.torvibex.core.analytics.impl.FirebaseLogger;
import com.torvibex.core.analytics.impl.TimedEventLogger;
import com.torvibex.core.util.PreferencesHelper;
import com.torvibex.ringtoneslicer.R;
import com.torvibex.ringtoneslicer.settings.AppSettings;
import com.torvibex.ringtoneslicer.settings.ImpressionChecker;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class App extends com.torvibex.core.arch.App {

	@Override
	public void onCreate() {
		super.onCreate();
		AppSettings settings = new AppSettings(PreferencesHelper.getInstance());
		ImpressionChecker impressionChecker = new ImpressionChecker(settings);

		InterstitialAdFactory adFactory = InterstitialAdFactory.getInstance();
		String adUnitId = getString(R.string.admob_interstitial_id);
		boolean preloadAd = impressionChecker.isMarketingAdDue();
		// If the shared factory already reports itself initialized, startup fails here rather than
		// replacing its ad.
		if (adFactory.initialized) {
			throw new IllegalStateException("InterstitialAdFactory is already initialized");
		}
		adFactory.interstitialAd = new InterstitialAd(this);
		adFactory.interstitialAd.setAdUnitId(adUnitId);
		if (preloadAd) {
			// The load runs on the factory's handler 1000 ms after startup, not inline in
			// onCreate.
			InterstitialAdFactory.handler.postDelayed(new InterstitialAdFactory.DelayedLoad(adFactory), 1000L);
		}
	}

	@Override
	public final String getAppName() {
		return "Ringtone Slicer FX";
	}

	@Override
	protected final List<? extends AnalyticsLogger> createAnalyticsLoggers() {
		return Arrays.asList(new TimedEventLogger[]{new AnswersLogger(this), new FirebaseLogger(this)});
	}

	@Override
	public final Map<String, Object> getDefaultSettings() {
		// A new map is built on each call, so one caller's changes do not reach another.
		Map<String, Object> defSettings = new HashMap<>();
		defSettings.put("config_mp3_enabled", true);
		defSettings.put("is_discount_on", false);
		defSettings.put("saved_files_initial_impression", 1);
		defSettings.put("saved_files_for_rate_us", 2);
		defSettings.put("saved_files_discount_offer_start", 6);
		defSettings.put("saved_files_discount_offer_stop", 8);
		return defSettings;
	}

	@Override
	public final String getAdMobAppId() {
		return getString(R.string.admob_app_id);
	}
}
