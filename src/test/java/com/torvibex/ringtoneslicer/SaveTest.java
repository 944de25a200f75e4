/*
 * Robolectric tests that drive SoundEditActivity's save path on a generated song.wav, and check
 * AudioEffectSettings on its own. Each test starts the TestEnvironment, installs the tool and
 * opens the editor. The dialog() helper finds a dialog fragment by its class's simple name, used
 * as its tag. save() fills in and confirms the save dialog, then waits until a toast appears. The
 * tests check the file written in the public ringtones folder, its length, the save counter, the
 * MediaStore row and the toast text. One test checks that remote config controls whether MP3 is
 * offered, and the last compares the filter and option strings that AudioEffectSettings builds.
 */
package com.torvibex.ringtoneslicer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.torvibex.core.arch.App;
import com.torvibex.core.util.PreferencesHelper;
import com.torvibex.core.util.StorageUtils;
import com.torvibex.core.util.TestEnvironment;
import com.torvibex.ringtoneslicer.settings.AppSettings;
import com.torvibex.ringtoneslicer.ui.activity.SoundEditActivity;
import com.torvibex.ringtoneslicer.ui.fragment.dialog.FxDialogFragment;
import com.torvibex.ringtoneslicer.ui.fragment.dialog.SaveDialogFragment;
import com.torvibex.ringtoneslicer.util.AudioEffectSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {

    private Application app;
    private SoundEditActivity editor;

    @Before
    public void setUp() throws Exception {
        app = TestEnvironment.start();
        TestEnvironment.installTool();
        // The source's base name, song, is the name the AMR test expects when the save dialog's
        // name field is left empty.
        editor = TestEnvironment.openEditor(TestEnvironment.audio("song.wav", "synth", "12", "sine", "440"));
    }

    /**
     * Idles first, so the fragment transaction started by a click has run. The fragment is looked
     * up by its class's simple name as tag, so a dialog shown under any other tag gives a
     * NullPointerException here.
     */
    private AlertDialog dialog(Class<? extends DialogFragment> type) throws Exception {
        TestEnvironment.idle();
        return (AlertDialog) ((DialogFragment) editor.getFragmentManager().findFragmentByTag(type.getSimpleName())).getDialog();
    }

    /** Saves through the save dialog under the given name and format, and waits for the toast. */
    private File save(String name, String format) throws Exception {
        shadowOf(editor).clickMenuItem(R.id.save_ringtone);
        AlertDialog save = dialog(SaveDialogFragment.class);
        ((EditText) save.findViewById(R.id.save_file_name)).setText(name);
        Spinner formats = save.findViewById(R.id.save_format);
        // Selects the entry whose label equals format. If no label matches, the spinner keeps its
        // current selection, so a misspelt format saves silently in the default format.
        for (int i = 0; i < formats.getCount(); i++) {
            if (formats.getItemAtPosition(i).equals(format)) {
                formats.setSelection(i);
            }
        }
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Any toast counts as the end of the save, whether the save succeeded or failed.
        TestEnvironment.settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() > 0;
            }
        });
        // Returns the folder, not the file: callers append the file name they expect the app to
        // derive from the name and the format.
        return new File(StorageUtils.getPublicDirPath(Environment.DIRECTORY_RINGTONES));
    }

    @Test
    public void savesTheSelectionWithEffectsAsARingtone() throws Exception {
        // Spinner positions 2 and 5 are set in the FX dialog, and the asserts below check that
        // they reach editor.effectsUtil as fadeInType 2 and lowGain 5.
        editor.findViewById(R.id.action_fx).performClick();
        AlertDialog fx = dialog(FxDialogFragment.class);
        ((Spinner) fx.findViewById(R.id.fx_fade_in)).setSelection(2);
        ((Spinner) fx.findViewById(R.id.fx_low)).setSelection(5);
        fx.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's effect only reaches the editor after the main looper runs its
        // posted work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, editor.effectsUtil.fadeInType);
        assertEquals(5, editor.effectsUtil.lowGain);

        // The space in the name is kept, and MP3 gives the .mp3 extension.
        File saved = new File(save("my tone", "MP3"), "my tone.mp3");

        assertTrue(saved.exists());
        assertEquals(8.0, TestEnvironment.seconds(saved), 0.1);
        assertEquals(1, new AppSettings(PreferencesHelper.getInstance()).getSaveFilesNumber());
        List<ContentValues> rows = TestEnvironment.mediaStore.rows;
        // Exactly one MediaStore row is expected. Its DATA column must be the saved file's
        // absolute path, with IS_RINGTONE set.
        assertEquals(1, rows.size());
        assertEquals(saved.getAbsolutePath(), rows.get(0).getAsString(MediaStore.MediaColumns.DATA));
        assertTrue(rows.get(0).getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        // The toast is formatted with the lower-cased path, so it matches only if the app
        // lower-cases the path the same way.
        assertEquals(app.getString(R.string.save_successful_toast, saved.getPath().toLowerCase()),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAmrSaveEndsAsAmrAndAnEmptyNameFallsBackToTheSource() throws Exception {
        // An empty name with AMR-NB should give song.amr: the name falls back to the source file's
        // base name, and the extension drops the -NB suffix of the format label.
        File folder = save("", "AMR-NB");

        assertTrue(new File(folder, "song.amr").exists());
        assertFalse(new File(folder, "song.amr-nb").exists());
        assertEquals(8.0, TestEnvironment.seconds(new File(folder, "song.amr")), 0.1);
        // Only the first row is checked, since a single save is made.
        assertEquals(new File(folder, "song.amr").getAbsolutePath(),
                TestEnvironment.mediaStore.rows.get(0).getAsString(MediaStore.MediaColumns.DATA));
    }

    @Test
    public void mp3IsOfferedOnlyWhileRemoteConfigEnablesIt() throws Exception {
        shadowOf(editor).clickMenuItem(R.id.save_ringtone);
        // With the default remote config, MP3 is the first entry in the list.
        assertEquals("MP3", ((Spinner) dialog(SaveDialogFragment.class).findViewById(R.id.save_format)).getItemAtPosition(0));

        // Changes the map returned by getDefaultSettings and sets it back as the remote-config
        // defaults. The next dialog reads the flag when it is built.
        java.util.Map<String, Object> defaults = App.getInstance().getDefaultSettings();
        defaults.put("config_mp3_enabled", false);
        FirebaseRemoteConfig.getInstance().setDefaults(defaults);
        // Dismissed so that the next tag lookup finds the newly shown dialog and not this one.
        dialog(SaveDialogFragment.class).dismiss();
        shadowOf(editor).clickMenuItem(R.id.save_ringtone);
        Spinner formats = dialog(SaveDialogFragment.class).findViewById(R.id.save_format);
        // With MP3 disabled, two formats remain and WAV comes first.
        assertEquals(2, formats.getCount());
        assertEquals("WAV", formats.getItemAtPosition(0));
    }

    @Test
    public void effectSettingsBuildTheToolsFilterAndOptions() {
        AudioEffectSettings settings = new AudioEffectSettings();
        // Defaults for a duration of 8.0: six equalizer bands, each at gain 0, each followed by a
        // space; bitrate "320.9"; empty sample rate.
        assertEquals("equalizer 75 0.75q 0 equalizer 125 0.75q 0 equalizer 1500 0.75q 0 equalizer 6000 0.75q 0 "
                + "equalizer 10000 0.75q 0 equalizer 15000 0.75q 0 ", settings.buildFilter(8.0));
        assertEquals("320.9", settings.getBitrate());
        assertEquals("", settings.getSampleRate());

        settings.lowGain = 5;
        settings.compandPreset = 2;
        settings.fadeInType = 1;
        settings.fadeOutType = 6;
        // Worked example: lowGain 5 sets the 75 and 125 bands to 4, not 5. compandPreset 2 appends
        // its compand curve. fadeInType 1 with fadeOutType 6 gives "fade h 0.67 8.0 4.0", in which
        // 8.0 is the duration passed in.
        assertEquals("equalizer 75 0.75q 4 equalizer 125 0.75q 4 equalizer 1500 0.75q 0 equalizer 6000 0.75q 0 "
                + "equalizer 10000 0.75q 0 equalizer 15000 0.75q 0 compand 0.5,0.2 6:-22,-20,-18,-16,-12,-10,-6,-4 "
                + "fade h 0.67 8.0 4.0", settings.buildFilter(8.0));

        // AMR, as target or source, has no high bands.
        settings.format = "AMR-NB";
        assertFalse(settings.buildFilter(8.0).contains("equalizer 6000"));
        // An AMR-NB target also changes the bitrate to "5".
        assertEquals("5", settings.getBitrate());
        settings.format = "WAV";
        settings.sourceFormat = "amr";
        assertFalse(settings.buildFilter(8.0).contains("equalizer 6000"));
        // An amr source with a WAV target gives an empty bitrate and a sample rate of 22050.
        assertEquals("", settings.getBitrate());
        assertEquals("22050", settings.getSampleRate());

        // The copy constructor gives an equal object, and qualityIndex is one of the fields equals
        // compares.
        AudioEffectSettings copy = new AudioEffectSettings(settings);
        assertEquals(settings, copy);
        copy.qualityIndex = 0;
        assertNotEquals(settings, copy);
    }
}
