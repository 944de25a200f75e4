/*
 * Shows the splash layout, then after LAUNCH_DELAY milliseconds opens FilePickActivity and
 * finishes itself. The launch is posted in onResume and removed in onPause, so leaving the screen
 * cancels the pending launch and coming back restarts the full 1500 ms wait.
 */
package com.torvibex.ringtoneslicer.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.torvibex.ringtoneslicer.R;

public class SplashActivity extends Activity {

    public static final long LAUNCH_DELAY = 1500;

    private Handler handler;
    private Runnable appLaunchRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        handler = new Handler();
        appLaunchRunnable = new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, FilePickActivity.class));
                finish();
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();

        handler.removeCallbacks(appLaunchRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();

        handler.postDelayed(appLaunchRunnable, LAUNCH_DELAY);
    }

}
