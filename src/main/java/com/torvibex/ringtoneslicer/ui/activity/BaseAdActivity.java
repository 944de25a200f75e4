/*
 * Subclasses must call onCreate before using the settings, ad policy or analytics fields, and they
 * supply their analytics object through createAnalytics. A permission fragment and the pro screen
 * are attached with this activity as their listener. Permission results therefore come back
 * through onPermissionDenied and onShowRationale, and the remaining callbacks are left to
 * subclasses. Every onStart checks the storage write permission again. A denial that asks for an
 * explanation shows a confirm dialog, and confirming it requests the permission once more.
 * showInterstitialAd shows an interstitial only when the ad policy, checked again at that moment,
 * says one is due.
 */
package com.torvibex.ringtoneslicer.ui.activity;

import android.Manifest;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.torvibex.core.ads.AdCallbacks;
import com.torvibex.core.ads.AdManager;
import com.torvibex.core.arch.base.BaseActivity;
import com.torvibex.core.arch.base.RunnableTask;
import com.torvibex.core.arch.permissions.PermissionCallback;
import com.torvibex.core.arch.permissions.PermissionFragment;
import com.torvibex.core.arch.permissions.PermissionRequester;
import com.torvibex.core.billing.BillingInfoProvider;
import com.torvibex.core.billing.BillingScreen;
import com.torvibex.core.billing.PurchaseCallbacks;
import com.torvibex.core.ratedialog.config.RatingDialogStrings;
import com.torvibex.core.util.DialogUtils;
import com.torvibex.core.util.PreferencesHelper;
import com.torvibex.ringtoneslicer.settings.AppSettings;
import com.torvibex.ringtoneslicer.settings.CountingPrefs;
import com.torvibex.ringtoneslicer.settings.ImpressionChecker;
import com.torvibex.ringtoneslicer.settings.SettingsFactory;
import com.torvibex.ringtoneslicer.ui.ProScreen;

/**
 * Base for ad screens. Sets up settings, ad policy, analytics, permission and billing helpers, and
 * preloads the interstitial when it is due.
 */
public abstract class BaseAdActivity extends BaseActivity implements PermissionCallback, BillingScreen {

    protected ImpressionChecker adPolicy;
    /**
     * Holds the subclass's counting preferences, not the analytics hub. It is assigned once in
     * onCreate from createAnalytics.
     */
    protected CountingPrefs analytics;
    protected PermissionRequester permissionManager;
    protected AppSettings prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The settings wrap the preferences singleton, and the ad policy and the factory are both
        // built on this same settings object.
        prefs = new AppSettings(PreferencesHelper.getInstance());
        adPolicy = new ImpressionChecker(prefs);
        SettingsFactory prefFactory = new SettingsFactory(prefs);
        // Created right after super.onCreate, so subclass onCreate code that follows its super
        // call can already use analytics.
        analytics = createAnalytics(prefFactory);

        // The return value of attachTo is cast to PermissionRequester. This activity becomes its
        // listener before onStart makes the first permission check.
        permissionManager = (PermissionRequester) PermissionFragment.newInstance().attachTo(this);
        permissionManager.setListener(this);

        ((BillingInfoProvider) ProScreen.newInstance().attachTo(this)).setListener(this);

        // The interstitial is preloaded only when the policy already reports an ad as due.
        // showInterstitialAd checks the policy again before showing anything.
        boolean marketingAdDue = adPolicy.isMarketingAdDue();
        if (marketingAdDue) {
            AdManager.getInstance().loadInterstitial();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not just the first. The result arrives through the
        // PermissionCallback methods.
        permissionManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Called once from onCreate with a factory built over this activity's settings. Whatever it
     * returns is stored in analytics.
     */
    protected abstract CountingPrefs createAnalytics(SettingsFactory prefs);

    protected final void showInterstitialAd() {
        // Builds a new checker over freshly created settings rather than using the adPolicy field,
        // so this check does not depend on the objects built in onCreate.
        final ImpressionChecker impressionChecker = new ImpressionChecker(new AppSettings(PreferencesHelper.getInstance()));
        if (impressionChecker.isMarketingAdDue()) {
            AdManager adManager = AdManager.getInstance();

	        // If AdManager has interstitials disabled, this is handled like an ad that has not
	        // loaded: nothing is shown.
	        final InterstitialAd ad = adManager.interstitialEnabled ? adManager.interstitial : null;
	        if (ad != null && ad.isLoaded()) {
                final PurchaseCallbacks callbacks = new AdCallbacks() {
                    @Override
                    public void onItemOwned() {
                        super.onItemOwned();
                        // When the ad opens, the current saved-files count is stored through
                        // setMarketingAdFilesCount.
                        impressionChecker.settings.setMarketingAdFilesCount(impressionChecker.settings.getSaveFilesNumber());
                    }

                    @Override
                    public void onItemNotOwned() {
                        super.onItemNotOwned();
                    }
                };

		        // Maps ad events onto the purchase callbacks: opening calls onItemOwned, closing
		        // calls onItemNotOwned, leaving the app calls onOpenStore, and a load failure
		        // calls onRetry.
		        ad.setAdListener(new AdListener() {
			        @Override
			        public void onAdOpened() {
				        super.onAdOpened();
				        callbacks.onItemOwned();
			        }

			        @Override
			        public void onAdClosed() {
				        super.onAdClosed();
				        // Removing the listener on close means this ad object stops forwarding
				        // events once it has been shown and dismissed.
				        ad.setAdListener(null);
				        callbacks.onItemNotOwned();
			        }

			        @Override
			        public void onAdLeftApplication() {
				        super.onAdLeftApplication();
				        callbacks.onOpenStore();
			        }

			        @Override
			        public void onAdFailedToLoad(int i) {
				        super.onAdFailedToLoad(i);
				        callbacks.onRetry();
			        }
		        });
		        ad.show();
	        }
        }
    }

    @Override
    public final void onPermissionDenied(boolean shouldShowExplanation) {
        // If no explanation is called for, the denial is accepted and nothing is shown.
        if (shouldShowExplanation) {
            onShowRationale();
        }
    }

    @Override
    public final void onShowRationale() {
        // Confirming the dialog runs the task below, which asks for the storage write permission
        // again.
        DialogUtils.showConfirmDialog(this, new RatingDialogStrings((byte) 0), null, new RunnableTask() {
            @Override
            public void run() {
                permissionManager.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        });
    }
}
