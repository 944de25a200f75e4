/*
 * Loads a decoded SoundFile into the editing activity and shows it as a waveform. doWork stores
 * the file on the activity and passes it to the activity's waveform view, recording the step as a
 * timed analytics event. onResult then clears the activity's loading state and takes one of two
 * paths: on failure it shows an error toast and finishes the activity, and on success it redraws
 * the view.
 */
package com.torvibex.ringtoneslicer.util.tasks;

import android.util.Log;

import com.torvibex.core.analytics.AnalyticsHub;
import com.torvibex.core.task.SafeAsyncTask;
import com.torvibex.core.util.ToastUtils;
import com.torvibex.ringtoneslicer.R;
import com.torvibex.ringtoneslicer.ui.activity.SoundEditActivity;
import com.torvibex.ringtoneslicer.ui.widget.WaveformZoomState;
import com.torvibex.ringtoneslicer.util.sound.SoundFile;


public final class BuildWaveformTask extends SafeAsyncTask<SoundFile, Void, Boolean> {

    private WaveformZoomState waveformBundle;
    private SoundEditActivity activity;

    public BuildWaveformTask(final SoundEditActivity activity) {
        this.activity = activity;
        this.waveformBundle = null;
    }

    /**
     * Only the first vararg is used. Any exception from the assignment or from setSoundFile is
     * logged and turned into false, and in that case the timed event is not ended.
     */
    private Boolean buildWaveform(final SoundFile... soundFiles) {
        AnalyticsHub.getInstance().startTimedEvent("file_building_graph", null);

        final SoundFile soundFile = soundFiles[0];
        try {
            activity.soundFile = soundFile;
            activity.waveView.setSoundFile(soundFile);
        } catch (final Exception e) {
            Log.e("BuildWaveformTask", e.toString());
            return false;
        }

        AnalyticsHub.getInstance().endTimedEvent("file_building_graph");
        return true;
    }

    @Override
    public void onResult(final Boolean success) {
        // The loading state is cleared before the branch, so it is reset whether the build
        // succeeds or fails.
        activity.setLoadingState(false);
        if (!success) {
            ToastUtils.showShortToast(R.string.load_file_error);
            activity.finish();
        } else {
            if (waveformBundle != null) {
                activity.waveView.setWaveformViewBundle(waveformBundle);
            }
            activity.waveView.invalidate();
        }
    }

    @Override
    public Boolean doWork(final SoundFile... params) {
        // All work is done in buildWaveform, which never throws because it catches Exception
        // itself.
        return buildWaveform(params);
    }
}
