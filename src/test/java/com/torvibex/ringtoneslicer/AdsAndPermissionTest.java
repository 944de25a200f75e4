/*
 * Robolectric tests of the file picker's storage-permission flow, its banner and interstitial ads,
 * and how the pro screen reports product ownership. Each test starts from TestEnvironment.start()
 * with a cache folder holding one mp3 file, and opens FilePickActivity on that folder through
 * pickerController. The answer helper plays the system's reply to a permission request: it reads
 * the pending request, pauses the picker, delivers the result and resumes it. Ad and pro-screen
 * checks steer behaviour through the saved-files counter in AppSettings.
 */
package com.torvibex.ringtoneslicer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torvibex.core.AppResources;
import com.torvibex.core.ads.AdManager;
import com.torvibex.core.billing.BillingScreen;
import com.torvibex.core.util.PreferencesHelper;
import com.torvibex.core.util.TestEnvironment;
import com.torvibex.ringtoneslicer.settings.AppSettings;
import com.torvibex.ringtoneslicer.ui.ProScreen;
import com.torvibex.ringtoneslicer.ui.activity.FilePickActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AdsAndPermissionTest {

    /**
     * The one permission the picker requests here; tests deny or grant it on the application
     * shadow before answering a request.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private Application app;
    private File folder;
    private AppSettings settings;

    @Before
    public void setUp() throws Exception {
        app = TestEnvironment.start();
        // The start folder holds a single file, a.mp3, so a granted listing of it is never empty;
        // once the permission test adds the sub folder, the listing has two rows.
        folder = new File(app.getCacheDir(), "music");
        folder.mkdirs();
        new File(folder, "a.mp3").createNewFile();
        // Built on PreferencesHelper.getInstance(); the tests change the save counter through it
        // to make an ad due or to end the trial state.
        settings = new AppSettings(PreferencesHelper.getInstance());
    }

    /**
     * Sets the picker up with the test folder as its startFolder extra, then idles so work posted
     * during start-up has run before any assertion.
     */
    private ActivityController<FilePickActivity> pickerController() throws Exception {
        ActivityController<FilePickActivity> picker = Robolectric.buildActivity(FilePickActivity.class,
                new Intent(app, FilePickActivity.class).putExtra("startFolder", folder.getPath())).setup();
        TestEnvironment.idle();
        return picker;
    }

    /**
     * For tests that need only the activity, not its lifecycle controller.
     */
    private FilePickActivity openPicker() throws Exception {
        return pickerController().get();
    }

    /** Answers the last permission request as the system's dialog does, which pauses the screen. */
    private static ShadowActivity.PermissionsRequest answer(ActivityController<FilePickActivity> picker, int result)
            throws Exception {
        // Read before the pause, because this request supplies the permission names the reply must
        // carry.
        ShadowActivity.PermissionsRequest request = shadowOf(picker.get()).getLastRequestedPermission();
        // A permission request starts the system dialog as an activity for result; its intent is
        // what routes the reply back to the picker.
        Intent dialog = shadowOf(picker.get()).getNextStartedActivityForResult().intent;
        // Pausing before the result and resuming after it mirrors the system dialog covering and
        // then uncovering the screen.
        picker.pause();
        // The extras follow the platform's permission-reply format; the results array has one
        // entry because a single permission was requested.
        shadowOf(picker.get()).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
        picker.resume();
        // Lets whatever the reply triggers finish before the caller asserts.
        TestEnvironment.idle();
        return request;
    }

    @Test
    public void aDeniedPermissionExplainsItselfAndAsksAgainUntilGranted() throws Exception {
        // Denied before the picker starts, so its start ends in a permission request that answer
        // can reply to.
        shadowOf(app).denyPermissions(STORAGE);
        ActivityController<FilePickActivity> picker = pickerController();
        // With a rationale due, the denial below must bring up the explanation dialog instead of
        // giving up.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        ShadowActivity.PermissionsRequest request = answer(picker, PackageManager.PERMISSION_DENIED);
        assertEquals(STORAGE, request.requestedPermissions[0]);
        // The rationale is a bottom dialog titled with the storage-needed message; its OK button
        // must issue a fresh request, so the last request afterwards is a different object.
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.error_title_storage_permission_is_needed_for_file_pick),
                ((TextView) rationale.findViewById(AppResources.IdResources.bottomDialog_title)).getText().toString());
        rationale.findViewById(AppResources.IdResources.bottomDialog_ok).performClick();
        assertNotSame(request, shadowOf(picker.get()).getLastRequestedPermission());

        // In a sub-folder, the grant brings the picker back to its start folder.
        new File(folder, "sub").mkdirs();
        // While still denied, the home-folder menu item and a click on row 0 leave the list with 0
        // rows.
        ListView list = picker.get().findViewById(android.R.id.list);
        shadowOf(picker.get()).clickMenuItem(R.id.to_home_folder);
        picker.get().onItemClick(list, null, 0, 0);
        assertEquals(0, list.getAdapter().getCount());
        // After the grant is answered, the start folder lists a.mp3 and sub, so the count is 2.
        shadowOf(app).grantPermissions(STORAGE);
        answer(picker, PackageManager.PERMISSION_GRANTED);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void unpaidScreensShowTheBannerAndTheInterstitialOnceItIsDue() throws Exception {
        // In the unpaid state both the picker and the editor show the banner; the editor needs the
        // tool and a generated ten-second 440 sine file.
        FilePickActivity picker = openPicker();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.adview).getVisibility());
        TestEnvironment.installTool();
        File song = TestEnvironment.audio("song.wav", "synth", "10", "sine", "440");
        assertEquals(View.VISIBLE, TestEnvironment.openEditor(song).findViewById(R.id.adview).getVisibility());

        // No ad is due before the first save.
        AdManager.getInstance().loadInterstitial();
        // With zero saves, opening a file leaves the loaded interstitial unshown, so it still
        // reports loaded.
        picker.openFile(song.getPath());
        assertEquals(true, AdManager.getInstance().interstitial.isLoaded());

        // After one save the interstitial is due: opening a file from a new picker uses it up, and
        // the marketing count records the save number it was shown at, 1.
        settings.incrementSaveFilesNumber();
        openPicker().openFile(song.getPath());
        assertEquals(false, AdManager.getInstance().interstitial.isLoaded());
        assertEquals(1, settings.getMarketingAdFilesCount());
    }

    @Test
    public void theProductStateDecidesBetweenPaidTrialAndUnpaid() throws Exception {
        // The picker hosts the pro screen as a fragment tagged ProScreen.
        ProScreen pro = (ProScreen) openPicker().getSupportFragmentManager().findFragmentByTag("ProScreen");
        // Records which listener call each ownership answer leads to: showLoading marks unpaid,
        // setLoadingVisible(true) trial and setLoadingVisible(false) paid.
        final StringBuilder calls = new StringBuilder();
        pro.setListener(new BillingScreen() {
            public void showLoading() {
                calls.append("unpaid ");
            }

            public void setLoadingVisible(boolean visible) {
                calls.append(visible ? "trial " : "paid ");
            }

            public void setButtonsEnabled(boolean enabled) {}

            public void showError() {}
        });

        // Four answers, idling after those that update the screen; the expected record pairs paid
        // with the owned second product, trial with not owned before any save, and unpaid with not
        // owned after one save.
        pro.onOwnershipChecked(pro.getFirstProductId(), false);
        pro.onOwnershipChecked(pro.getSecondProductId(), true);
        TestEnvironment.idle();
        pro.onOwnershipChecked(pro.getSecondProductId(), false);
        TestEnvironment.idle();
        settings.incrementSaveFilesNumber();
        pro.onOwnershipChecked(pro.getSecondProductId(), false);
        TestEnvironment.idle();

        assertEquals("paid trial unpaid ", calls.toString());
    }
}
