/*
 * Builds the "name version" line for feedback mails from the application context held by
 * AppContextHolder.
 */
package com.torvibex.core.feedback;

import android.content.pm.PackageManager;

import com.torvibex.core.util.AppContextHolder;

/**
 * The app line of a feedback mail.
 */
public final class FeedbackInfo extends AppContextHolder {

    /**
     * For example, an app name "X" with versionName "1.0" gives "X 1.0".
     */
    public static String getAppNameAndVersion() {
        String version;
        try {
            version = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "unknown";
        }
        return appContext.getAppName() + " " + version;
    }
}
