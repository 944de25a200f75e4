/*
 * Hosts the settings screen. A progress view shows until showLoading, showError or
 * setLoadingVisible swaps a SettingsFragment into the content area, and analytics are counted
 * under a settings_ event prefix.
 */
package com.torvibex.ringtoneslicer.ui.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.torvibex.core.analytics.PrefixedTracker;
import com.torvibex.ringtoneslicer.R;
import com.torvibex.ringtoneslicer.settings.CountingPrefs;
import com.torvibex.ringtoneslicer.settings.SettingsFactory;
import com.torvibex.ringtoneslicer.ui.fragment.SettingsFragment;

public class SettingsActivity extends BaseAdActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    protected CountingPrefs createAnalytics(SettingsFactory prefs) {
        // Builds its tracker here, with the settings_ prefix and the factory's settings, rather
        // than through a factory method.
        return new CountingPrefs(new PrefixedTracker("settings_"), prefs.settings);
    }

    @Override
    public void showLoading() {
        // Once the activity is finishing, the fragment is no longer swapped in.
        if (!isFinishing()) {
            // showLoading and showError create the fragment with false. setLoadingVisible creates
            // it with true, whatever argument it receives.
            showFragment(SettingsFragment.newInstance(false));
        }
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        if (!isFinishing()) {
            showFragment(SettingsFragment.newInstance(true));
        }
    }

    @Override
    public void showError() {
       showLoading();
    }

    @Override
    public void setButtonsEnabled(boolean enabled) {

    }

    private void showFragment(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        // The progress view is hidden as soon as any fragment replaces the content.
        findViewById(R.id.progress).setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves like the back button.
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onPermissionGranted() {

    }
}
