/* Stand-in for Google Mobile Ads, which cannot be had here: it serves no real ads. */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * An interstitial whose every load succeeds; showing it opens it and the user closes it at once.
 */
public final class InterstitialAd {

    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {}

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        AdListener current = listener;
        if (current != null) {
            current.onAdOpened();
            current.onAdClosed();
        }
    }
}
