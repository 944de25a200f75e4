/*
 * round scales by 100, rounds to a long, then divides back as a double.
 */
package com.torvibex.core.util;

public final class MathUtils {

    /**
     * Rounds to hundredths: 1.234 gives 1.23.
     */
    public static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
