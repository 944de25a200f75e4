/*
 * Resolves a color resource id to an ARGB int through ContextCompat, using the held application
 * context.
 */
package com.torvibex.core.util;

import android.support.v4.content.ContextCompat;

public final class ColorUtils extends AppContextHolder {

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(appContext, colorRes);
    }
}
