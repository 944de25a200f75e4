/*
 * Robolectric tests of the sound editor: opening files from the picker, keeping the waveform
 * across lifecycle changes, decoded frame gains, read errors and zoom. Each test installs the tool
 * and generates its input with TestEnvironment.audio, then reaches a SoundEditActivity either
 * through openEditor or by building the activity with a pathToFile extra. Positions on the
 * WaveView are in pixels, so the checks convert them to seconds or milliseconds with the view's
 * own methods and allow small tolerances.
 */
package com.torvibex.ringtoneslicer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torvibex.core.util.TestEnvironment;
import com.torvibex.ringtoneslicer.ui.activity.FilePickActivity;
import com.torvibex.ringtoneslicer.ui.activity.SoundEditActivity;
import com.torvibex.ringtoneslicer.ui.widget.WaveView;
import com.torvibex.ringtoneslicer.util.sound.SoundFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestEnvironment.start();
        // Run before every test, as each one here opens or generates audio.
        TestEnvironment.installTool();
    }

    @Test
    public void pickedFilesOpenWithTheirWaveformAndAnEightSecondSelection() throws Exception {
        // Runs the same checks on a wav and an mp3 copy of a ten-second tone.
        for (String name : new String[]{"tone.wav", "tone.mp3"}) {
            File file = TestEnvironment.audio(name, "synth", "10", "sine", "440");
            Intent pick = new Intent(app, FilePickActivity.class).putExtra("startFolder", file.getParent());
            // openFile starts the editor as a new activity; that intent is taken from the
            // application and set up through openEditor.
            Robolectric.buildActivity(FilePickActivity.class, pick).setup().get().openFile(file.getPath());
            SoundEditActivity editor = TestEnvironment.openEditor(shadowOf(app).getNextStartedActivity());

            // The title is the file name, a finished load hides the progress bar, and the
            // selection runs from 0 to 8 s within 0.05 s, although the file lasts 10 s.
            assertEquals(name, editor.getSupportActionBar().getTitle());
            assertTrue(editor.waveView.loaded);
            assertEquals(View.GONE, editor.findViewById(R.id.progress_bar).getVisibility());
            assertEquals(0, editor.waveView.getSelectionStart(), 0);
            assertEquals(8.0, editor.waveView.pixelsToSeconds((int) editor.waveView.getSelectionEnd()), 0.05);
        }
    }

    @Test
    public void aReturnFromAnotherScreenAndRotationKeepTheWaveform() throws Exception {
        File file = TestEnvironment.audio("ten.wav", "synth", "10", "sine", "440");
        final ActivityController<SoundEditActivity> editor = Robolectric.buildActivity(SoundEditActivity.class,
                new Intent(app, SoundEditActivity.class).putExtra("pathToFile", file.getPath())).setup();
        // Polled by settle until the wave view reports its file loaded; it is reused after
        // recreate because editor.get() then returns the new activity.
        Callable<Boolean> loaded = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return editor.get().waveView.loaded;
            }
        };
        TestEnvironment.settle(loaded);

        // Back from the settings, the service connects again and the selection stays.
        editor.get().waveView.setSelectionEnd(editor.get().waveView.millisToPixels(4000));
        // Goes through stop and restart as a return from another screen does; the 4 s selection
        // set just before must survive, and the progress bar must be hidden again.
        editor.pause().stop().restart().resume();
        TestEnvironment.idle();
        assertEquals(View.GONE, editor.get().findViewById(R.id.progress_bar).getVisibility());
        assertEquals(4.0, editor.get().waveView.pixelsToSeconds((int) editor.get().waveView.getSelectionEnd()), 0.05);

        // The zoom level and the 4 s selection are checked again on the recreated activity, so
        // both must survive recreation.
        editor.get().waveView.zoomIn();
        int level = editor.get().waveView.getZoomLevel();
        editor.recreate();
        TestEnvironment.settle(loaded);

        WaveView wave = editor.get().waveView;
        assertEquals(level, wave.getZoomLevel());
        assertEquals(4.0, wave.pixelsToSeconds((int) wave.getSelectionEnd()), 0.05);
        assertEquals(View.GONE, editor.get().findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void aRotationBeforeTheFileHasLoadedLoadsItOnTheNewScreen() throws Exception {
        Intent intent = new Intent(app, SoundEditActivity.class)
                .putExtra("pathToFile", TestEnvironment.audio("ten.wav", "synth", "10", "sine", "440").getPath());
        // Only create() runs before the state is saved, so the screen goes away before the file
        // has loaded.
        Bundle state = new Bundle();
        Robolectric.buildActivity(SoundEditActivity.class, intent).create().saveInstanceState(state);

        // The new screen, set up from that state, must load the file itself and reach the default
        // 8 s selection.
        WaveView wave = TestEnvironment.awaitLoad(Robolectric.buildActivity(SoundEditActivity.class, intent).setup(state).get()).waveView;
        assertEquals(8.0, wave.pixelsToSeconds((int) wave.getSelectionEnd()), 0.05);
    }

    @Test
    public void frameGainsFollowTheAudio() throws Exception {
        // Two seconds of silence, then two of a full-scale tone.
        File file = TestEnvironment.audio("halves.wav", "synth", "2", "sine", "440", "pad", "2", "0");
        // Decoded straight through SoundFile, without the editor.
        SoundFile sound = SoundFile.load(file.getPath());
        int frames = sound.getNumSamples();
        // The frame count times the channel count over the sample rate must give 4, the two
        // seconds of silence plus two of tone.
        assertEquals(4.0, (double) frames * sound.getChannels() / sound.getSampleRate(), 0.05);
        // Gains before the middle, less one frame, must stay under 5 and those after it, plus one
        // frame, above 100; the frames at the boundary are left unchecked.
        for (int i = 0; i < frames; i++) {
            if (i < frames / 2 - 1) {
                assertTrue(sound.getSamples()[i] < 5);
            } else if (i > frames / 2 + 1) {
                assertTrue(sound.getSamples()[i] > 100);
            }
        }
    }

    @Test
    public void aFileThatCantBeReadClosesTheEditorWithAToast() throws Exception {
        // A file with an audio extension but plain text content.
        File file = new File(app.getCacheDir(), "broken.mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not audio".getBytes());
        }
        SoundEditActivity editor = TestEnvironment.openEditor(file);

        // A failed decode finishes the editor, leaves the wave unloaded and toasts the load-error
        // message followed by the file path.
        assertTrue(editor.isFinishing());
        assertFalse(editor.waveView.loaded);
        assertEquals(app.getString(R.string.load_file_error) + " " + file.getPath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void zoomKeepsTheTimesOfTheTrackAndTheSelection() throws Exception {
        WaveView wave = TestEnvironment.openEditor(TestEnvironment.audio("ten.wav", "synth", "10", "sine", "440")).waveView;
        // Converting 1234 ms to pixels and back must land within 20 ms.
        assertEquals(1234, wave.pixelsToMillis(wave.millisToPixels(1234)), 20);

        // zoomIn lowers the level by one and two zoomOut calls end one above the start; at each
        // level the track still spans 10 s and the selection still ends at 8 s.
        int level = wave.getZoomLevel();
        wave.zoomIn();
        assertEquals(level - 1, wave.getZoomLevel());
        assertEquals(10.0, wave.pixelsToSeconds(wave.getMaxPosition()), 0.1);
        assertEquals(8.0, wave.pixelsToSeconds((int) wave.getSelectionEnd()), 0.05);
        wave.zoomOut();
        wave.zoomOut();
        assertEquals(level + 1, wave.getZoomLevel());
        assertEquals(10.0, wave.pixelsToSeconds(wave.getMaxPosition()), 0.1);
        assertEquals(8.0, wave.pixelsToSeconds((int) wave.getSelectionEnd()), 0.05);
    }
}
