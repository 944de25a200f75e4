/*
 * Singleton that loads the interstitial held by InterstitialAdFactory. getInstance re-reads the
 * factory's field on every call, so a later assignment in the factory is picked up.
 */
package com.torvibex.core.ads;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads and hands out the interstitial that InterstitialAdFactory holds.
 */
public final class AdManager {

    private static final AdManager instance = new AdManager();

    public boolean interstitialEnabled = true;
    public InterstitialAd interstitial;

    public static AdManager getInstance() {
        instance.interstitial = InterstitialAdFactory.getInstance().interstitialAd;
        return instance;
    }

    public void loadInterstitial() {
        // A null ad is skipped, and so is one already loaded, so a ready ad is not requested
        // again.
        if (interstitial != null && !interstitial.isLoaded()) {
            interstitial.loadAd(new AdRequestBuilder().build());
        }
    }
}
