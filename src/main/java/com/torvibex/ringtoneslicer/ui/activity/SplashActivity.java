/*
 * Splash screen that preloads an interstitial when one is due, logs the app-open event and
 * installs a helper binary before moving on. The move happens in launchRunnable, which does
 * nothing while the install is still running. The runnable is posted 1500 ms after each resume,
 * and the install callback also runs it directly when the install finishes more than 1500 ms after
 * it started. As a result, whichever happens later starts the next screen. A Uri with a path leads
 * to the editor; otherwise the picker opens at the last saved folder.
 */
package com.torvibex.ringtoneslicer.ui.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.torvibex.core.ads.AdManager;
import com.torvibex.core.util.PreferencesHelper;
import com.torvibex.core.util.ToastUtils;
import com.torvibex.ringtoneslicer.R;
import com.torvibex.ringtoneslicer.settings.AppSettings;
import com.torvibex.ringtoneslicer.settings.ImpressionChecker;
import com.torvibex.ringtoneslicer.settings.SettingsFactory;
import com.torvibex.ringtoneslicer.util.BinaryInstaller;
import com.torvibex.ringtoneslicer.util.CpuUtil;
import com.torvibex.ringtoneslicer.util.tasks.callbacks.ResultCallback;

public class SplashActivity extends Activity {

    /**
     * A static handler on the main thread. onPause removes the pending launch, so routing does not
     * run while the splash is not in front.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable launchRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

	    final AppSettings settings = new AppSettings(PreferencesHelper.getInstance());
	    ImpressionChecker impressionChecker = new ImpressionChecker(settings);
	    if (impressionChecker.isMarketingAdDue()) {
		    AdManager.getInstance().loadInterstitial();
	    }

        new SettingsFactory(settings).createDefaultPrefs().logEventName("1_opened_app");


        launchRunnable = new Runnable() {
            @Override
            public void run() {
                if (!BinaryInstaller.isInstalling()) {
                    Uri extraStream = getIntent().getData();
                    // An incoming Uri with a path opens the editor directly and skips the picker.
                    // A content Uri, as a media app hands on, names its file in the DATA column.
                    if (extraStream != null && !TextUtils.isEmpty(extraStream.getPath())) {
                        String path = extraStream.getPath();
                        if (ContentResolver.SCHEME_CONTENT.equals(extraStream.getScheme())) {
                            try (Cursor cursor = getContentResolver().query(extraStream,
                                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                                // A null cursor or a missing DATA column leaves path as the Uri's
                                // own path.
                                int column = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                                if (column >= 0 && cursor.moveToFirst()) {
                                    path = cursor.getString(column);
                                }
                            }
                        }
                        SoundEditActivity.launch(SplashActivity.this, path);
                    } else {
                        String lastFolder = settings.getFileLastFolder();
                        FilePickActivity.launch(SplashActivity.this, lastFolder);
                    }
                    // finish runs only after a screen has been chosen. While the install is still
                    // running, the splash stays open.
                    finish();
                }
            }
        };

        // The install start time, compared below against the same 1500 ms delay that onResume
        // uses.
        long start = System.currentTimeMillis();
        BinaryInstaller.install(new ResultCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    // Example: if the install finishes at 900 ms, this branch is skipped and the
                    // runnable posted for 1500 ms does the routing. If it finishes at 2400 ms, the
                    // posted run found the install still busy and did nothing, so routing starts
                    // here.
                    if (System.currentTimeMillis() - start > 1500) {
                        launchRunnable.run();
                    }
                } else {
                    // Non-ARM devices get the unsupported CPU message, and ARM devices get a
                    // general initialisation error.
                    if (!CpuUtil.isArmCpu()) {
                        ToastUtils.showShortToast(R.string.unsupported_cpu);
                    } else {
                        ToastUtils.showShortToast(R.string.error_while_initilazing_app);
                    }
                    finish();
                }
            }

            @Override
            public void onError(Exception ex) {
                // Reported as a failed install: a message, then the splash closes.
                ex.printStackTrace();
                onResult(false);
            }
        });

    }


    @Override
    protected void onPause() {
        super.onPause();
        mainHandler.removeCallbacks(launchRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume posts the launch again, so a splash that was paused picks up routing when it
        // returns.
        mainHandler.postDelayed(launchRunnable, 1500);
    }


}
