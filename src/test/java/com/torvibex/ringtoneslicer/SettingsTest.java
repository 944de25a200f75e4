/*
 * Robolectric tests of SettingsActivity, reached as a user would: from the editor's settings menu
 * item. setUp builds the activity from the intent the editor started, then takes the
 * PreferenceFragment shown in android.R.id.content. click() presses a list row by position. Rows
 * 0, 2 and 3 are used, for the colour theme, the home folder and contacting the developer. The
 * tests check what is stored in PreferencesHelper, the resulting summary, toasts, and the intents
 * each row starts.
 */
package com.torvibex.ringtoneslicer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListView;

import com.torvibex.core.util.PreferencesHelper;
import com.torvibex.core.util.TestEnvironment;
import com.torvibex.ringtoneslicer.ui.activity.FilePickActivity;
import com.torvibex.ringtoneslicer.ui.activity.SettingsActivity;
import com.torvibex.ringtoneslicer.util.ThemeColors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application app;
    private SettingsActivity settings;
    private PreferenceFragment fragment;

    @Before
    public void setUp() throws Exception {
        app = TestEnvironment.start();
        TestEnvironment.installTool();
        shadowOf(TestEnvironment.openEditor(TestEnvironment.audio("song.wav", "synth", "10", "sine", "440")))
                .clickMenuItem(R.id.settings);
        // getNextStartedActivity takes the intent off the queue, so the activity built from it
        // receives whatever extras the editor put in.
        settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TestEnvironment.idle();
        fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Clicks the row of the settings list, as a user does. */
    private void click(int row) throws Exception {
        ListView list = fragment.getListView();
        // The child index equals the adapter position only while the list is unscrolled. A row
        // that is not laid out gives a null view.
        list.performItemClick(list.getChildAt(row), row, row);
        TestEnvironment.idle();
    }

    @Test
    public void pickingTheGreyThemeStoresItAndShowsIt() throws Exception {
        // The progress view is hidden as soon as the activity is set up.
        assertEquals(View.GONE, settings.findViewById(R.id.progress).getVisibility());
        click(0);
        ListPreference theme = (ListPreference) fragment.findPreference(app.getString(R.string.shared_pref_color_theme));
        ((AlertDialog) theme.getDialog()).getListView().performItemClick(null, 2, 2);
        TestEnvironment.idle();

        assertEquals("2", PreferencesHelper.getInstance().get(app.getString(R.string.shared_pref_color_theme), ""));
        assertEquals("Grey", theme.getSummary());
        assertTrue(ThemeColors.isGreyTheme());
    }

    @Test
    public void theHomeFolderIsPickedInTheFolderPicker() throws Exception {
        String key = app.getString(R.string.shared_pref_home_folder);
        click(2);
        // Row 2 starts the folder picker for a result. Request code 42 is also carried as an
        // intent extra.
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(42, pick.getIntExtra("requestCode", 0));

        // A cancelled result leaves the preference unset, so the empty default comes back.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("", PreferencesHelper.getInstance().get(key, ""));

        File folder = new File(app.getCacheDir(), "tones");
        folder.mkdirs();
        // The picker is built from a copy of the request plus a startFolder extra. Its
        // pick_this_folder item finishes it, and its result is handed back to the settings
        // activity as the real round trip would.
        FilePickActivity picker = Robolectric.buildActivity(FilePickActivity.class,
                new Intent(pick).putExtra("startFolder", folder.getPath())).setup().get();
        shadowOf(picker).clickMenuItem(R.id.pick_this_folder);
        assertTrue(picker.isFinishing());
        shadowOf(settings).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        assertEquals(folder.getPath(), PreferencesHelper.getInstance().get(key, ""));
        // The toast is the message text, a space, and the folder path in double quotes.
        assertEquals(app.getString(R.string.home_folder_pref_toast) + " \"" + folder.getPath() + "\"",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactDeveloperOpensAMailChooserOrSaysThereIsNoMailApp() throws Exception {
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        // Registers an activity that accepts ACTION_SENDTO with the mailto scheme, so a mail
        // intent resolves.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addDataScheme("mailto");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, filter);
        click(3);
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        // Row 3 starts a chooser that wraps the mail intent: its mailto URI carries a
        // percent-encoded subject and an empty body.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@torvibex.com?subject=Ringtone%20Slicer%20FX%20feedback&body=",
                email.getDataString());

        shadowOf(app.getPackageManager()).removeActivity(mail);
        // Once the mail activity is removed, checkActivities(true) makes Robolectric throw
        // ActivityNotFoundException for an intent that resolves to nothing, as a device would. The
        // toast is checked after that.
        shadowOf(app).checkActivities(true);
        click(3);
        assertEquals(app.getString(R.string.feedback_no_mail_app), ShadowToast.getTextOfLatestToast());
    }
}
