/*
 * Saves the current waveform selection to a destination path by running a trim command through
 * FfmpegRunner, with a horizontal progress dialog that onProgress updates. doWork first compares
 * the selection, zoom level, destination and effect settings with static state kept from the last
 * completed save. If none of these changed, it returns success without running anything. The
 * static state is written only after the command returns normally. onResult and onError both
 * dismiss the dialog and report the outcome to the SaveCallback.
 */
package com.torvibex.ringtoneslicer.util.tasks;

import android.app.ProgressDialog;
import android.text.TextUtils;

import com.torvibex.core.analytics.AnalyticsHub;
import com.torvibex.core.task.SafeAsyncTask;
import com.torvibex.core.util.MathUtils;
import com.torvibex.core.util.StorageUtils;
import com.torvibex.core.util.ToastUtils;
import com.torvibex.ringtoneslicer.R;
import com.torvibex.ringtoneslicer.ui.activity.SoundEditActivity;
import com.torvibex.ringtoneslicer.ui.widget.WaveView;
import com.torvibex.ringtoneslicer.util.AudioEffectSettings;
import com.torvibex.ringtoneslicer.util.FfmpegRunner;
import com.torvibex.ringtoneslicer.util.tasks.callbacks.ProgressListener;
import com.torvibex.ringtoneslicer.util.tasks.callbacks.SaveCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class SaveSoundFileTask extends SafeAsyncTask<String, Integer, Boolean>
        implements ProgressListener {

    /**
     * Kept as static values, so the last saved selection is remembered across tasks.
     * When user requests to save exactly the same selection with the same file name
     * and settings as saved earlier, the command is not run again.
     */
    private static int savedZoomLevel = -1;
    private static float savedStart = 0;
    private static float savedEnd = 0;
    private static String savedFile;
    private static AudioEffectSettings savedOptions;

    /**
     * The dialog is built in the constructor, shown from doWork through the UI thread, and
     * dismissed in onResult or onError.
     */
    ProgressDialog progressDialog;
    private SoundEditActivity activity;
    private SaveCallback callback;
    /**
     * Highest progress percentage published so far; doWork resets it to 0 before each run.
     */
    private int lastProgress;

    public SaveSoundFileTask(final SoundEditActivity activity,
                             final int messageId,
                             final SaveCallback callback) {
        this.activity = activity;
        this.callback = callback;
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(R.string.dialog_progress_wait);
        progressDialog.setMessage(activity.getString(messageId));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
    }

    /**
     * Resets the remembered save so that the next request always counts as changed, because
     * savedZoomLevel becomes -1 and savedFile becomes empty.
     */
    public static void clearSavedState() {
        savedZoomLevel = -1;
        savedStart = 0;
        savedEnd = 0;
        savedFile = "";
        savedOptions = new AudioEffectSettings();
    }

    @Override
    public void onError(final Exception e) {
        super.onError(e);
        progressDialog.dismiss();
        ToastUtils.showShortToast(R.string.save_temp_file_error);
        callback.onSaveComplete(false);
    }

    @Override
    public Boolean doWork(final String... params) throws IOException, InterruptedException {
        final String sourcePath = params[0];
        final String destinationPath = params[1];

        final WaveView waveView = activity.waveView;
        final AudioEffectSettings audioEffectSettings = activity.effectsUtil;

        final float start = waveView.getSelectionStart();
        final float end = waveView.getSelectionEnd();

        // The +1 offset matches the way savedZoomLevel is stored after a save, so the two values
        // can be compared directly.
        final int zoomLevel = waveView.getZoomLevel() + 1;

        boolean isSelectionChanged;

        // When the zoom differs, the selection is scaled by 2 to the power of the level
        // difference. For example, with saved level 2, start 100 and current level 3, 100 / 2 = 50
        // is compared with the current start. Equality is exact, so any fractional mismatch counts
        // as a change.
        if (zoomLevel != savedZoomLevel) {
            // scale the selection between zoom levels, to decide whether it changed
            // since the last save (if user didn't do anything)
            final boolean isZoomIn = zoomLevel > savedZoomLevel;
            final double zoomMultiplier =
                    Math.pow(2, (isZoomIn ? zoomLevel - savedZoomLevel : savedZoomLevel - zoomLevel));

            boolean isStartChanged;
            boolean isEndChanged;

            if (isZoomIn) {
                final double scaledSamplePositionStart = savedStart / zoomMultiplier;
                isStartChanged = scaledSamplePositionStart != start;

                final double scaledSamplePositionEnd = savedEnd / zoomMultiplier;
                isEndChanged = scaledSamplePositionEnd != end;
            } else {
                final double scaledSamplePositionStart = start / zoomMultiplier;
                isStartChanged = scaledSamplePositionStart != savedStart;

                final double scaledSamplePositionEnd = end / zoomMultiplier;
                isEndChanged = scaledSamplePositionEnd != savedEnd;
            }

            isSelectionChanged = isStartChanged || isEndChanged;
        } else {
            isSelectionChanged = start != savedStart || end != savedEnd;
        }

        // On the first save savedFile is null, so equals returns false and the name counts as
        // changed.
        final boolean isFileNameChanged = !destinationPath.equals(savedFile);
        final boolean isEffectSettingsChanged = !audioEffectSettings.equals(savedOptions);

        boolean isCanBeIgnored = !isSelectionChanged && !isFileNameChanged && !isEffectSettingsChanged;

        if (isCanBeIgnored) {
            // An unchanged request skips the dialog and the command, and the callback still
            // receives success.
            return true;
        }

        // reset progress and show the dialog
        lastProgress = 0;

        // Dialog.show must run on the UI thread, so the call is posted there.
        activity.runOnUiThread(
                new Runnable() {
                    public void run() {
                        progressDialog.show();
                    }
                });


        // make sure external storage is mounted before attempting anything
        if (!StorageUtils.isExternalStorageMounted()) {
            return false;
        }

        Map<String, String> extraParam = new HashMap<>();
        extraParam.put("save_file", StorageUtils.getFileExtension(destinationPath));
        AnalyticsHub.getInstance().startTimedEvent("file_saving", extraParam);

        // cut the part we need
        final double startTime = waveView.pixelsToSeconds((int) waveView.getSelectionStart());
        final double endTime = waveView.pixelsToSeconds((int) waveView.getSelectionEnd());

        final FfmpegRunner ffmpegRunner = new FfmpegRunner(this);
        final double duration = MathUtils.round(endTime - startTime);
        // Empty settings produce a single space, so the command string stays well-formed. A sample
        // rate of 44100 gives " -r 44100 ".
        final String rateOption = TextUtils.isEmpty(audioEffectSettings.getSampleRate())
                ? " " : " -r " + audioEffectSettings.getSampleRate() + " ";
        final String compressionOption = TextUtils.isEmpty(audioEffectSettings.getBitrate())
                ? " " : "-C " + audioEffectSettings.getBitrate() + " ";
        // The runner is constructed with this task as its ProgressListener, and the output
        // listener receives the same start and end times that onProgress uses to compute
        // percentages.
        FfmpegRunner.execute("--show-progress --multi-threaded --buffer "
                        + FfmpegRunner.Limits.SHORT_MAX_VALUE + " \"$1\"" + rateOption
                        + compressionOption + "\"$2\" trim " + startTime + " "
                        + duration + " " + audioEffectSettings.buildFilter(duration),
                new FfmpegRunner.ProgressOutputListener(ffmpegRunner, startTime, endTime), sourcePath, destinationPath);

        // Remember the saved file on success, for possible future use
        savedStart = waveView.getSelectionStart();
        savedEnd = waveView.getSelectionEnd();
        savedZoomLevel = waveView.getZoomLevel() + 1;
        savedFile = destinationPath;
        savedOptions = new AudioEffectSettings(audioEffectSettings);

        AnalyticsHub.getInstance().endTimedEvent("file_saving");

        return true;
    }

    @Override
    public void onResult(final Boolean isSuccess) {
        progressDialog.dismiss();
        callback.onSaveComplete(isSuccess);
        if (!isSuccess) {
            // The storage state is checked again here, so the unmounted message appears before the
            // generic error whenever storage is missing at that moment.
            if (!StorageUtils.isExternalStorageMounted()) {
                ToastUtils.showShortToast(R.string.external_storage_unmounted);
            }
            ToastUtils.showShortToast(R.string.save_file_error);
        }
    }

    @Override
    protected void onProgressUpdate(final Integer... values) {
        super.onProgressUpdate(values);
        progressDialog.setProgress(values[0]);
    }

    @Override
    public void onProgress(final double startTime, final double endTime, final int currentTime) {
        // For example, start 10, end 30 and current 15 give 5 * 100 / 20 = 25%. The difference is
        // cast to int, so partial seconds are truncated.
        double totalTime = endTime - startTime;
        int currentProgress = (int) (currentTime - startTime);

        double newProgress = currentProgress * 100;
        newProgress = newProgress / totalTime;
        int progress = (int) newProgress;

        if (progress != lastProgress) {
            // Only increases above lastProgress are published, so the dialog never moves
            // backwards.
            if (progress > lastProgress) {
                publishProgress(progress);
            }
        }
    }
}
