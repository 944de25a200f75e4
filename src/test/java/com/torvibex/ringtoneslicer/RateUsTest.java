/*
 * Robolectric tests of the rating prompt, the bottom dialog and the feedback screen. The editor
 * tests save twice through onSaveRequested, waiting after each save for a new toast, then walk the
 * dialog stages by clicking their OK or cancel buttons: a like leads to a store page, a dislike to
 * FeedbackActivity. Separate tests check that a BottomDialog closes on back, that feedback is sent
 * as a mailto intent and refused when empty, and that each stage's texts come from string
 * resources.
 */
package com.torvibex.ringtoneslicer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.torvibex.core.AppResources;
import com.torvibex.core.dialog.BottomDialog;
import com.torvibex.core.feedback.FeedbackActivity;
import com.torvibex.core.rateus.stage.RateUsFirstStage;
import com.torvibex.core.rateus.stage.RateUsNegativeStage;
import com.torvibex.core.rateus.stage.RateUsPositiveStage;
import com.torvibex.core.util.StorageUtils;
import com.torvibex.core.util.TestEnvironment;
import com.torvibex.ringtoneslicer.ui.activity.SoundEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RateUsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestEnvironment.start();
    }

    /** Saves twice from the editor, as the save dialog asks it to, and returns the dialog shown then. */
    private Dialog saveTwice(final SoundEditActivity editor) throws Exception {
        // Both saves go to the public ringtones folder, as tone1.wav and tone2.wav.
        String folder = StorageUtils.getPublicDirPath(Environment.DIRECTORY_RINGTONES);
        for (int i = 1; i <= 2; i++) {
            // The toast count before each save; the condition waits for a higher count, which
            // marks that save as done before the next one starts.
            final int toasts = ShadowToast.shownToastCount();
            editor.onSaveRequested(folder, "tone" + i + ".wav", "WAV", 0, 0);
            TestEnvironment.settle(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowToast.shownToastCount() > toasts;
                }
            });
        }
        // May return a dialog that is already closed, which is why the first test's last check
        // asserts it is not showing.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Idles after the click so the next stage's dialog is already shown when the caller reads it.
     */
    private static void click(Dialog dialog, int id) throws Exception {
        dialog.findViewById(id).performClick();
        TestEnvironment.idle();
    }

    /**
     * Sends both halves of a back press, down then up.
     */
    private static void pressBack(Dialog dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void twoSavesAskForARatingAndALikeOpensTheStore() throws Exception {
        TestEnvironment.installTool();
        SoundEditActivity editor = TestEnvironment.openEditor(TestEnvironment.audio("song.wav", "synth", "10", "sine", "440"));
        Dialog first = saveTwice(editor);

        assertTrue(first.isShowing());
        // The title fills the app's name into the stage-one question; the body and both button
        // labels come from the stage-one strings.
        assertEquals("Do you like Ringtone Slicer FX?", text(first, AppResources.IdResources.bottomDialog_title));
        assertEquals(app.getString(R.string.rate_us_stage_one_message), text(first, AppResources.IdResources.bottomDialog_content));
        assertEquals(app.getString(R.string.rate_us_stage_one_neg), text(first, AppResources.IdResources.bottomDialog_cancel));
        assertEquals(app.getString(R.string.rate_us_stage_one_pos), text(first, AppResources.IdResources.bottomDialog_ok));
        // The first stage ignores back and stays shown, so only a button answer moves on.
        pressBack(first);
        assertTrue(first.isShowing());
        // OK is the like answer and opens the positive stage, whose OK opens the store.
        click(first, AppResources.IdResources.bottomDialog_ok);
        Dialog like = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.rate_us_stage_pos_title), text(like, AppResources.IdResources.bottomDialog_title));
        click(like, AppResources.IdResources.bottomDialog_ok);

        Intent store = shadowOf(editor).getNextStartedActivity();
        // A view intent on this package's store page, followed by a toast naming the app.
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("http://play.google.com/store/apps/details?id=com.torvibex.ringtoneslicer&"));
        assertEquals(app.getString(R.string.rate_us_toast, "Ringtone Slicer FX"), ShadowToast.getTextOfLatestToast());
        // A short wait so both click events reach the Firebase list.
        Thread.sleep(200);
        assertTrue(FirebaseAnalytics.getInstance(app).eventNames.contains("rate_us_like_app_click"));
        assertTrue(FirebaseAnalytics.getInstance(app).eventNames.contains("rate_us_rate_app_click"));

        // Once answered, later saves ask no more.
        assertFalse(saveTwice(editor).isShowing());
    }

    @Test
    public void backClosesACancelableBottomDialog() throws Exception {
        // A plain Activity hosts a dialog built with only a title and content, so back tests the
        // builder's default cancelable setting.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new BottomDialog.Builder(activity).setTitle("Title").setContent("Content").build().show();
        TestEnvironment.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        pressBack(dialog);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aDislikeLeadsToTheFeedbackScreen() throws Exception {
        TestEnvironment.installTool();
        SoundEditActivity editor = TestEnvironment.openEditor(TestEnvironment.audio("song.wav", "synth", "10", "sine", "440"));
        // Cancel on the first stage is the dislike answer; OK on the negative stage starts
        // FeedbackActivity with receiver, subject and hint extras taken from resources.
        click(saveTwice(editor), AppResources.IdResources.bottomDialog_cancel);
        Dialog dislike = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.rate_us_stage_neg_title), text(dislike, AppResources.IdResources.bottomDialog_title));
        click(dislike, AppResources.IdResources.bottomDialog_ok);

        Intent feedback = shadowOf(editor).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals(app.getString(R.string.feedback_receiver), feedback.getStringExtra("receiver"));
        assertEquals(app.getString(R.string.feedback_subject_regular_email), feedback.getStringExtra("subject"));
        assertEquals(app.getString(R.string.feedback_hint), feedback.getStringExtra("hint"));
    }

    @Test
    public void feedbackIsSentAsAMailAndMayNotBeEmpty() {
        // The feedback screen is started directly with its three extras; the hint extra becomes
        // the text field's hint.
        Intent intent = new Intent(app, FeedbackActivity.class).putExtra("receiver", "dev@example.com")
                .putExtra("subject", "Slicer feedback").putExtra("hint", "Tell us");
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        EditText message = activity.findViewById(AppResources.IdResources.text);
        assertEquals("Tell us", message.getHint());

        // An empty message toasts an error and starts nothing.
        activity.onSendClicked(null);
        assertEquals(app.getString(R.string.feedback_cant_be_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The message holds characters that need percent-encoding: space, &, % and # become %20,
        // %26, %25 and %23, and two encoded newlines separate it from the app name, version and
        // Android version.
        message.setText("Great app & 100% #1");
        activity.onSendClicked(null);
        // The started intent carries the mail intent under EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString(), mail.getDataString().startsWith("mailto:dev@example.com?subject=Slicer%20feedback"
                + "&body=Great%20app%20%26%20100%25%20%231%0A%0ARingtone%20Slicer%20FX%201.0%0AAndroid%20version%20"));

        // The first cancel clears the non-empty text and keeps the screen; a second cancel, with
        // the text already empty, finishes it.
        activity.onCancelClicked(null);
        assertEquals("", message.getText().toString());
        activity.onCancelClicked(null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stageTextsComeFromTheirResources() {
        // The first stage fills the given name into its title; the positive message is formatted
        // with a fixed string argument, and the negative stage's message, cancel text and action
        // text each come from their own resource.
        RateUsFirstStage first = new RateUsFirstStage("Slicer");
        assertEquals("Do you like Slicer?", first.getTitle());
        assertEquals(app.getString(R.string.rate_us_stage_one_message), first.getMessage());
        assertEquals(app.getString(R.string.rate_us_stage_pos_message, "\uD83C\uDF1F\uD83C\uDF1F\uD83C\uDF1F\uD83C\uDF1F\uD83C\uDF1F"),
                new RateUsPositiveStage().getMessage());
        RateUsNegativeStage negative = new RateUsNegativeStage();
        assertEquals(app.getString(R.string.rate_us_stage_neg_message), negative.getMessage());
        assertEquals(app.getString(R.string.rate_us_stage_neg_neg), negative.getCancelText());
        assertEquals(app.getString(R.string.rate_us_stage_neg_pos), negative.getActionText());
    }
}
