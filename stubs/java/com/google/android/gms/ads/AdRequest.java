/* Stand-in for Google Mobile Ads, which cannot be had here: it serves no real ads. */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {}

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
