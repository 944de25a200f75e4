/*
 * Loads the sound file whose path is stored in the activity's filePath and records the load as a
 * timed analytics event tagged with the file extension. onResult and onError both lead to
 * onSoundFileLoaded, with onError passing null. A null file shows a toast containing the path and
 * finishes the activity. A loaded file starts a BuildWaveformTask, so loading and waveform
 * building run as two chained tasks.
 */
package com.torvibex.ringtoneslicer.util.tasks;

import com.torvibex.core.analytics.AnalyticsHub;
import com.torvibex.core.task.SafeAsyncTask;
import com.torvibex.core.util.StorageUtils;
import com.torvibex.core.util.ToastUtils;
import com.torvibex.ringtoneslicer.R;
import com.torvibex.ringtoneslicer.ui.activity.SoundEditActivity;
import com.torvibex.ringtoneslicer.util.sound.SoundFile;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class LoadSoundFileTask extends SafeAsyncTask<String, Void, SoundFile> {

    private SoundEditActivity activity;

    public LoadSoundFileTask(final SoundEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(Exception e) {
        super.onError(e);
        // Passing null sends an exception from doWork down the same exit as a load that returned
        // no file.
        onSoundFileLoaded(null);
    }

    @Override
    public SoundFile doWork(final String... strings) throws IOException {
        final String fileName = activity.filePath;

        final Map<String, String> extraParam = new HashMap<>();
        extraParam.put("open_file", StorageUtils.getFileExtension(fileName));
        AnalyticsHub.getInstance().startTimedEvent("file_loading",
                extraParam);

        final SoundFile soundFile = SoundFile.load(fileName);

        AnalyticsHub.getInstance().endTimedEvent("file_loading");

        return soundFile;
    }

    @Override
    public void onResult(final SoundFile soundFile) {
        onSoundFileLoaded(soundFile);
    }

    private void onSoundFileLoaded(final SoundFile soundFile) {
        if (soundFile == null) {
            activity.setLoadingState(false);
            ToastUtils.showShortToast(activity.getString(R.string.load_file_error) + " " + activity.filePath);
            activity.finish();
        } else {
            // A new task is created for each load so that the loaded file can be handed on to the
            // waveform builder.
            final BuildWaveformTask buildWaveformTask = new BuildWaveformTask(activity);
            buildWaveformTask.execute(soundFile);
        }
    }
}
