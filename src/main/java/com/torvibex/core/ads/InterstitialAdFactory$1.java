package com.torvibex.core.ads;

/**
 * The delayed load of the factory's interstitial that App posts.
 */
public final class InterstitialAdFactory$1 implements Runnable {

    final InterstitialAdFactory factory;

    public InterstitialAdFactory$1(InterstitialAdFactory factory) {
        this.factory = factory;
    }

    @Override
    public final void run() {
        factory.interstitialAd.loadAd(new AdRequestBuilder().build());
    }
}
