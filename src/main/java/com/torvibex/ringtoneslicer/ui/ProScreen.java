/*
 * Product-state screen offering two product ids. Whether it reports subscriptions comes from
 * ImpressionChecker, so the answer is true while the saved-file count is below the remote
 * saved_files_initial_impression threshold.
 */
package com.torvibex.ringtoneslicer.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.torvibex.core.billing.activity.ProductStateActivity;
import com.torvibex.core.prefs.RatingCondition;
import com.torvibex.core.util.PreferencesHelper;
import com.torvibex.ringtoneslicer.settings.AppSettings;
import com.torvibex.ringtoneslicer.settings.ImpressionChecker;

public final class ProScreen extends ProductStateActivity {

    /**
     * Assigned in onCreate, so hasSubscriptions must not be called before onCreate has run.
     */
    protected RatingCondition adChecker;

    public static ProScreen newInstance() {
        return new ProScreen();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSettings settings = new AppSettings(PreferencesHelper.getInstance());
        adChecker = new ImpressionChecker(settings);
    }

    @Override
    public final boolean hasSubscriptions() {
        return adChecker.isMet();
    }

    @NonNull
    @Override
    public final String getFirstProductId() {
        return "ringtone_slicer_fx_pro";
    }

    @NonNull
    @Override
    public final String getSecondProductId() {
        return "ringtone_slicer_fx_pro_discount";
    }
}
