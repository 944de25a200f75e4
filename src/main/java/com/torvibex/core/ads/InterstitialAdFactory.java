package com.torvibex.core.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Holds the app's one interstitial, which App sets up and AdManager loads and shows.
 */
public final class InterstitialAdFactory {

    public static final Handler handler = new Handler(Looper.getMainLooper());
    private static final InterstitialAdFactory instance = new InterstitialAdFactory();

    public boolean initialized;
    public InterstitialAd interstitialAd;

    public static InterstitialAdFactory getInstance() {
        return instance;
    }
}
