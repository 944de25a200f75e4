/*
 * Converts dp to whole pixels by the screen density: 10 dp at density 1.5 gives 15.
 */
package com.torvibex.core.util;

public final class DisplayUtils extends AppContextHolder {

    public static int dpToPx(int dp) {
        return Math.round(dp * appContext.getResources().getDisplayMetrics().density);
    }
}
