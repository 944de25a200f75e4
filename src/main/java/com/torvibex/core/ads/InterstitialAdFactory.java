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

    /**
     * The delayed load of the factory's interstitial that App posts.
     */
    public static final class DelayedLoad implements Runnable {

        final InterstitialAdFactory factory;

        public DelayedLoad(InterstitialAdFactory factory) {
            this.factory = factory;
        }

        @Override
        public final void run() {
            factory.interstitialAd.loadAd(new AdRequestBuilder().build());
        }
    }
}
