/*
 * Builds a plain AdRequest with no extra options set.
 */
package com.torvibex.core.ads;

import com.google.android.gms.ads.AdRequest;

public final class AdRequestBuilder {

    public AdRequest build() {
        return new AdRequest.Builder().build();
    }
}
