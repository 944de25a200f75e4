/*
 * Robolectric tests of preview playback and of the tool's progress reporting. setUp opens the
 * editor on a generated song.mp3 and registers 8000 ms of media info for the preview file.
 * pressPlay clicks play on the editor and waits until the service's MediaPlayer is playing or a
 * toast appears. The tests cover playing, looping and stopping, and when the preview is written
 * again. They also cover the error toast when the tool fails or the file cannot be played, and the
 * progress dialog moved by a line of tool output.
 */
package com.torvibex.ringtoneslicer.util.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.torvibex.core.util.StorageUtils;
import com.torvibex.core.util.TestEnvironment;
import com.torvibex.ringtoneslicer.MediaPlayerService;
import com.torvibex.ringtoneslicer.R;
import com.torvibex.ringtoneslicer.ui.activity.SoundEditActivity;
import com.torvibex.ringtoneslicer.util.AudioEffectSettings;
import com.torvibex.ringtoneslicer.util.FfmpegRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private SoundEditActivity editor;
    private File preview;

    @Before
    public void setUp() throws Exception {
        TestEnvironment.start();
        TestEnvironment.installTool();
        editor = TestEnvironment.openEditor(TestEnvironment.audio("song.mp3", "synth", "12", "sine", "440"));
        preview = new File(StorageUtils.getAppExternalDir() + "ringtone_slicer.wav");
        // The preview path gets media info with an 8000 ms duration and no preparation delay.
        // editor.filePath gets none, and the service test plays that file and expects the media
        // player error toast.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(preview.getPath()), new ShadowMediaPlayer.MediaInfo(8000, 0));
    }

    private MediaPlayer pressPlay() throws Exception {
        editor.findViewById(R.id.action_play_stop).performClick();
        // The player is read from the service before the wait and is final, so that the anonymous
        // Callable can use it.
        final MediaPlayer player = TestEnvironment.playerService.player;
        TestEnvironment.settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player.isPlaying() || ShadowToast.shownToastCount() > 0;
            }
        });
        return player;
    }

    @Test
    public void playWritesTheSelectionAndPlaysItLoopsAndStops() throws Exception {
        MediaPlayer player = pressPlay();

        assertEquals(8.0, TestEnvironment.seconds(preview), 0.05);
        assertTrue(player.isPlaying());
        // The data source is the written preview, not the source file.
        assertEquals(DataSource.toDataSource(preview.getPath()),
                shadowOf(player).getDataSource());
        editor.findViewById(R.id.action_loop).performClick();
        assertTrue(player.isLooping());

        editor.findViewById(R.id.action_play_stop).performClick();
        assertFalse(player.isPlaying());
    }

    @Test
    public void anUnchangedSelectionIsNotWrittenAgain() throws Exception {
        // The first play writes the preview. After it is deleted, a second play with the same
        // selection must not write it again.
        pressPlay().stop();
        preview.delete();
        pressPlay().stop();
        assertFalse(preview.exists());

        // Moving the selection end to the pixel position of 4000 ms changes the selection, so the
        // preview is written again, now 4.0 s long.
        editor.waveView.setSelectionEnd(editor.waveView.millisToPixels(4000));
        pressPlay().stop();
        assertEquals(4.0, TestEnvironment.seconds(preview), 0.05);

        preview.delete();
        // A changed copy is passed to onEffectsChanged rather than editing editor.effectsUtil in
        // place. The changed fade alone should make the preview be written again.
        AudioEffectSettings faded = new AudioEffectSettings(editor.effectsUtil);
        faded.fadeInType = 1;
        editor.onEffectsChanged(faded);
        pressPlay().stop();
        assertTrue(preview.exists());
    }

    @Test
    public void theToolsFailureShowsTheSaveErrorAndPlaysNothing() throws Exception {
        // Without the source file the tool fails, so pressPlay returns once the error toast is
        // shown.
        new File(editor.filePath).delete();

        assertFalse(pressPlay().isPlaying());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.save_temp_file_error),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theServiceReportsAFileItCantPlayAndStopsWhenIdle() {
        MediaPlayer player = TestEnvironment.playerService.player;
        // With ASSERT, Robolectric fails the test on any MediaPlayer call made in a state where it
        // is not allowed, instead of ignoring it.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        TestEnvironment.playerService.playFile(editor.filePath, 0, false);

        assertFalse(player.isPlaying());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.media_player_error),
                ShadowToast.getTextOfLatestToast());

        // A second service is created and destroyed without ever playing, with ASSERT set on its
        // player. Its teardown must not call anything the idle player's state forbids.
        ServiceController<MediaPlayerService> unused = Robolectric.buildService(MediaPlayerService.class).create();
        shadowOf(unused.get().player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        unused.destroy();
    }

    @Test
    public void theToolsProgressLineMovesTheProgressDialog() {
        SaveSoundFileTask task = new SaveSoundFileTask(editor, R.string.dialog_save_temporary_file, null);
        // The range given is 0.0 to 4.0 s. The progress shown is asserted to be 50, not the 67.4
        // the line itself prints.
        new FfmpegRunner.ProgressOutputListener(new FfmpegRunner(task), 0.0, 4.0)
                .onOutput("\rIn:67.4% 00:00:02.04 [00:00:00.99] Out:88.2k [-=====|=====-]        Clip:0    ");
        // The progress update is posted to the main thread, so the looper must run before the
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(50, task.progressDialog.getProgress());
    }
}
