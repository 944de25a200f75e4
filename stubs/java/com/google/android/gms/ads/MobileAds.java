/* Stand-in for Google Mobile Ads, which cannot be had here: it serves no real ads. */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    public static void initialize(Context context, String appId) {}
}
