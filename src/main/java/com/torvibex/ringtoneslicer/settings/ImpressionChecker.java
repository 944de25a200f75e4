/*
 * Decides, from the saved-file count and a remote threshold, whether the rating condition holds
 * and whether a marketing ad is due.
 */
package com.torvibex.ringtoneslicer.settings;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.torvibex.core.prefs.RatingCondition;

public final class ImpressionChecker implements RatingCondition {

    public FirebaseRemoteConfig remoteConfig;
    public AppSettings settings;

    public ImpressionChecker(AppSettings settings) {
        this.settings = settings;
        this.remoteConfig = FirebaseRemoteConfig.getInstance();
    }

    public final boolean isMarketingAdDue() {
        // Example with threshold 3: at 2 saves isMet is true and nothing is due. At 3 saves with a
        // stored marketing count of 0, the ad is due until that count is set to 3.
        if (isMet()) return false;
        int marketingShown = settings.getMarketingAdFilesCount();
        return settings.getSaveFilesNumber() != marketingShown;
    }

    @Override
    public final boolean isMet() {
        int showAtNumbers = (int) remoteConfig.getLong("saved_files_initial_impression");
        return settings.getSaveFilesNumber() < showAtNumbers;
    }
}
