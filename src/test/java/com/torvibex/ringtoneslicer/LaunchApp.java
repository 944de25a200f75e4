/*
 * Walks the app screen by screen inside Robolectric: starting from the splash, it builds each
 * activity the previous one started, waits, and prints its class, action-bar title, list rows,
 * waveform and latest toast. System properties pick the picker's last folder and an optional file
 * handed over with a view intent. The walk ends at the first screen that starts no activity with a
 * component.
 */
package com.torvibex.ringtoneslicer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.torvibex.core.util.PreferencesHelper;
import com.torvibex.core.util.TestEnvironment;
import com.torvibex.ringtoneslicer.settings.AppSettings;
import com.torvibex.ringtoneslicer.ui.activity.SoundEditActivity;
import com.torvibex.ringtoneslicer.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the app from its launcher, as a user does, and prints what each screen shows. Run it
 * with -Dtest=LaunchApp, and -Dfolder=DIR for the folder the picker opens on, or -Daudio=FILE to
 * open that file as "open with" from another app does.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Application app = TestEnvironment.start();
        String folder = System.getProperty("folder");
        // Stored as the last folder before launch so that the picker opens there.
        if (folder != null) {
            new AppSettings(PreferencesHelper.getInstance()).setFileLastFolder(new File(folder).getAbsolutePath());
        }
        String audio = System.getProperty("audio");
        Intent intent = new Intent(app, SplashActivity.class);
        if (audio != null) {
            intent.setAction(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(audio).getAbsoluteFile()), "audio/*");
        }
        Activity screen = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        while (screen != null) {
            // The condition given to settle turns true only once more than 3000 ms have passed
            // since this screen was reached.
            final long shown = System.currentTimeMillis();
            TestEnvironment.settle(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return System.currentTimeMillis() - shown > 3000;
                }
            });
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            if (screen instanceof AppCompatActivity && ((AppCompatActivity) screen).getSupportActionBar() != null) {
                System.out.println("  title: " + ((AppCompatActivity) screen).getSupportActionBar().getTitle());
            }
            // Rows are cast to File, so a list on any screen must hold files; a screen without the
            // standard list prints no rows.
            ListView list = screen.findViewById(android.R.id.list);
            ListAdapter rows = list == null ? null : list.getAdapter();
            for (int i = 0; rows != null && i < rows.getCount(); i++) {
                System.out.println("  row: " + ((File) rows.getItem(i)).getName());
            }
            // Waveform figures are printed only once the editor has loaded, with pixel positions
            // converted to seconds.
            if (screen instanceof SoundEditActivity && ((SoundEditActivity) screen).waveView.loaded) {
                SoundEditActivity editor = (SoundEditActivity) screen;
                System.out.println("  waveform: " + editor.waveView.pixelsToSeconds(editor.waveView.getMaxPosition())
                        + " s, selection " + editor.waveView.pixelsToSeconds((int) editor.waveView.getSelectionStart())
                        + " s to " + editor.waveView.pixelsToSeconds((int) editor.waveView.getSelectionEnd()) + " s");
            }
            // Cleared after printing so the next screen reports only its own toasts.
            List<Toast> toasts = shadowOf(app).getShownToasts();
            if (!toasts.isEmpty()) {
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
                toasts.clear();
            }
            // The next screen is built fresh from the intent this one started; no intent, or one
            // without a component, ends the loop.
            Intent next = shadowOf(app).getNextStartedActivity();
            screen = next == null || next.getComponent() == null ? null
                    : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
    }
}
