/*
 * Returns the package name of the application context that AppContextHolder holds.
 */
package com.torvibex.core.util;

public final class AppInfo extends AppContextHolder {

    public static String getPackageName() {
        return appContext.getPackageName();
    }
}
