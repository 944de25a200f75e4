package com.torvibex.ringtoneslicer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.torvibex.core.util.ShareDialogFragment;
import com.torvibex.core.util.StorageUtils;
import com.torvibex.core.util.TestEnvironment;
import com.torvibex.ringtoneslicer.ui.activity.SoundEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private Application app;
    private SoundEditActivity editor;

    @Before
    public void setUp() throws Exception {
        app = TestEnvironment.start();
        TestEnvironment.installTool();
        // Two targets are registered, so the dialog should list exactly two apps.
        for (String target : new String[]{"com.example.mail", "com.example.chat"}) {
            ComponentName component = new ComponentName(target, target + ".Send");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addDataType("audio/*");
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        }
        editor = TestEnvironment.openEditor(TestEnvironment.audio("song.mp3", "synth", "12", "sine", "440"));
    }

    /** Opens the share dialog, picks its first app and waits for the share copy's save. */
    private ListView pickFirstApp() throws Exception {
        shadowOf(editor).clickMenuItem(R.id.share_ringtone);
        TestEnvironment.idle();
        // ShareDialogFragment is a support-library fragment, so it is looked up through
        // getSupportFragmentManager, not the framework manager SaveTest uses.
        DialogFragment share = (DialogFragment) editor.getSupportFragmentManager()
                .findFragmentByTag(ShareDialogFragment.class.getSimpleName());
        ListView apps = ((AlertDialog) share.getDialog()).getListView();
        apps.performItemClick(apps.getChildAt(0), 0, 0);
        TestEnvironment.settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Covers both outcomes: a started send intent on success, a toast on failure. peek
                // leaves the intent queued, so the test can still take it with
                // getNextStartedActivity.
                return ShadowToast.shownToastCount() > 0 || shadowOf(editor).peekNextStartedActivity() != null;
            }
        });
        return apps;
    }

    @Test
    public void pickingAnAppSendsACopyOfTheSelection() throws Exception {
        ListView apps = pickFirstApp();

        assertEquals(2, apps.getAdapter().getCount());
        // Built by string concatenation, so this path is right only if getAppExternalDir ends with
        // a separator.
        File copy = new File(StorageUtils.getAppExternalDir() + "ringtone_slicer.mp3");
        assertEquals(8.0, TestEnvironment.seconds(copy), 0.1);
        Intent sent = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The intent targets the package of the first ResolveInfo in the dialog's adapter, which
        // is the row that was clicked.
        assertEquals(((ResolveInfo) apps.getAdapter().getItem(0)).activityInfo.packageName, sent.getPackage());
        assertEquals("audio/*", sent.getType());
        assertEquals(Uri.fromFile(copy), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void nothingIsSentWhenTheCopyCantBeSaved() throws Exception {
        // Removing the source file makes the copy fail before anything is sent.
        new File(editor.filePath).delete();
        pickFirstApp();

        assertNull(shadowOf(editor).getNextStartedActivity());
        assertEquals(app.getString(R.string.save_temp_file_error), ShadowToast.getTextOfLatestToast());
    }
}
