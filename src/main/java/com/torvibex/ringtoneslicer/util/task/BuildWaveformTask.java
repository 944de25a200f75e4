/*
 * Hands a decoded SoundFile to SoundEditActivity on a background thread, showing a progress dialog
 * before the work and removing it afterwards. onPreExecute opens the dialog, and doInBackground
 * calls setSoundFile, turning any exception into false. onPostExecute then either reports the
 * failure and finishes the activity, or applies an optional WaveformViewBundle and redraws the
 * waveform view. LoadFileTask starts this task with a null bundle once a file has loaded.
 */
package com.torvibex.ringtoneslicer.util.task;

import android.os.AsyncTask;
import android.util.Log;

import com.torvibex.core.util.ToastUtils;
import com.torvibex.ringtoneslicer.R;
import com.torvibex.ringtoneslicer.gui.SoundEditActivity;
import com.torvibex.ringtoneslicer.gui.element.WaveformViewBundle;
import com.torvibex.ringtoneslicer.util.sound.SoundFile;

public class BuildWaveformTask extends AsyncTask<SoundFile, Void, Boolean> {
    public static final String TAG = "BuildWaveformTask";
    private SoundEditActivity activity;
    private WaveformViewBundle waveformViewBundle;

    public BuildWaveformTask(SoundEditActivity activity, WaveformViewBundle waveformViewBundle) {
        this.activity = activity;
        this.waveformViewBundle = waveformViewBundle;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // No dialog is opened while the activity is already finishing.
        if (!activity.isFinishing()) activity.showDialog(SoundEditActivity.DIALOG_DISPLAYING_AUDIO);
    }

    @Override
    protected Boolean doInBackground(SoundFile... params) {
        Boolean ok;
        // Only the first argument passed to execute is used.
        SoundFile soundFile = params[0];
        try {
            activity.setSoundFile(soundFile);
            ok = true;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            ok = false;
        }
        return ok;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // On failure the activity is finished at once, so the view steps below are skipped.
        if (!result) {
            ToastUtils.showLongToast(R.string.load_file_error);
            activity.finish();
            return;
        }
        // A null bundle means there is no view state to restore; the view is still invalidated so
        // it redraws with the new sound file.
        if (waveformViewBundle != null) {
            activity.getWaveformView().setWaveformViewBundle(waveformViewBundle);
        }
        activity.getWaveformView().invalidate();
        activity.removeDialog(SoundEditActivity.DIALOG_DISPLAYING_AUDIO);
    }
}
