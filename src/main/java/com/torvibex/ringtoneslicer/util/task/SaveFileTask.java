/*
 * Writes the waveform view's current selection of the loaded SoundFile to the activity's output
 * file on a background thread. The constructors choose one of three modes: a plain save added to
 * the media store, a save followed by a share intent, or a save for playback. Playback saves
 * remember the selection in static fields shared by all instances, so a later playback save with
 * the same selection skips both the write and the wait dialog. onPreExecute and onPostExecute
 * evaluate the same condition to show and remove that dialog. Every second successful plain save
 * can prompt for a store rating.
 */
package com.torvibex.ringtoneslicer.util.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.torvibex.core.util.PreferencesHelper;
import com.torvibex.core.util.StorageUtils;
import com.torvibex.core.util.StringUtils;
import com.torvibex.core.util.ToastUtils;
import com.torvibex.ringtoneslicer.R;
import com.torvibex.ringtoneslicer.gui.SoundEditActivity;
import com.torvibex.ringtoneslicer.gui.element.WaveformView;
import com.torvibex.ringtoneslicer.util.sound.SoundFile;

import java.io.File;
import java.io.IOException;

public class SaveFileTask extends AsyncTask<Void, Void, Boolean> {

    public static final String TAG = "SaveFileTask";
	/**
	 * Preference key counting successful plain saves; askUserToRateAppOnGooglePlay reads and
	 * increments it.
	 */
	public static final String SHARED_PREF_NUMBER_OF_SAVED_RINGTONES = "numberOfRingtonesSavedSuccessfully";
	/**
	 * The rate prompt is considered when the count is a multiple of this, for example on the 2nd,
	 * 4th and 6th save.
	 */
	public static final int SAVED_SONGS_COUNT_TO_SHOW_RATE_REQUEST = 2;
	private SoundEditActivity activity;
	private boolean playAfterSaving;
	private Intent shareIntent;

    //selection saved by the last successful save for playback
	private static float previousSelectionStart = 0;
	private static float previousSelectionEnd = 0;

	public SaveFileTask(SoundEditActivity activity, boolean playAfterSaving) {
		this.activity = activity;
		this.playAfterSaving = playAfterSaving;
	}
	
	/**
	 * Share mode writes the file and then starts shareIntent instead of adding the file to the
	 * media store. playAfterSaving is forced false, so a write always happens.
	 */
	public SaveFileTask(SoundEditActivity activity, Intent shareIntent) {
		this.activity = activity;
		this.shareIntent = shareIntent;
		this.playAfterSaving = false;
	}
	
	/**
	 * With both values at 0, the next playback save writes the file unless the selection is
	 * exactly 0 to 0.
	 */
	public static void resetSelectionMemory() {
		previousSelectionStart = 0;
		previousSelectionEnd = 0;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog is skipped only for a playback save whose selection matches the remembered
		// one, which is the case doInBackground finishes without writing.
		if ((isSelectionChanged() || !playAfterSaving) && !activity.isFinishing())
            activity.showDialog(SoundEditActivity.DIALOG_WAIT);
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
    	Boolean ok;
		//Selection is unchanged since the last save for playback, so the file needn't be written again
		if (!isSelectionChanged() && playAfterSaving) {
			ok = true;
		} else {
			// When this fails, onPostExecute checks the mount state again and shows the
			// unmounted-storage toast.
			if (!StorageUtils.isExternalStorageMounted()) {
				ok = false;
			} else {
				WaveformView waveformView = activity.getWaveformView();
				SoundFile soundFile = activity.getSoundFile();
				File fileToSaveIn = activity.getFileToSaveIn();
				Log.d(TAG, "Saving file to " + fileToSaveIn.getAbsolutePath());

				// Selection edges are pixel positions; the cast truncates them to whole pixels,
				// for example 12.7 becomes 12, before they are converted to seconds and then to
				// frames.
				double startTime = waveformView.pixelsToSeconds((int)waveformView.getSelectionStart());
				double endTime = waveformView.pixelsToSeconds((int)waveformView.getSelectionEnd());
				int startFrame = waveformView.secondsToFrames(startTime);
				int endFrame = waveformView.secondsToFrames(endTime);
				// For example, startFrame 100 and endFrame 350 write 250 frames starting at frame
				// 100.
				int duration = endFrame - startFrame;
				try {
					soundFile.WriteFile(fileToSaveIn, startFrame, duration);
					if (!playAfterSaving) {
						if (shareIntent == null) {
							StorageUtils.addToMediaStore(fileToSaveIn, activity.getFileType());
						} else {
							// Started only after WriteFile returns, so the file being shared is
							// fully written.
							activity.startActivity(shareIntent);
						}
					}
				} catch (IOException e) {
					// Only an IOException becomes false here; when WriteFile throws, the media
					// store and share steps after it are skipped.
					ok = false;
					return ok;
				}
				ok = true;
			}
		}
		return ok;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		String pathToFile = activity.getFileToSaveIn().getAbsolutePath();
		// This must run before the remembered selection is updated below, so the test gives the
		// same answer as in onPreExecute and removes the dialog that was shown, as long as the
		// selection has not moved in the meantime.
		if (isSelectionChanged() || !playAfterSaving) activity.removeDialog(SoundEditActivity.DIALOG_WAIT);
		if (!result) {
			File fileToSaveIn = activity.getFileToSaveIn();
			// The mount state is checked again at this point, so the storage toast appears
			// whenever storage is unmounted now, together with the general error toast.
			if (!StorageUtils.isExternalStorageMounted()) ToastUtils.showLongToast(R.string.external_storage_unmounted);
			ToastUtils.showLongToast(StringUtils.getString(R.string.save_file_error) + " " + fileToSaveIn.getName());
		} else {
			// Only plain saves count toward the rate prompt; share and playback saves do not.
			if (!playAfterSaving && shareIntent == null) {
                Log.d(TAG, "Saving sound");
				askUserToRateAppOnGooglePlay();
			}
			if (playAfterSaving) {
				WaveformView waveformView =  activity.getWaveformView();
				// The selection is remembered only after a successful playback save, so a failed
				// write is attempted again next time.
				previousSelectionStart = waveformView.getSelectionStart();
				previousSelectionEnd = waveformView.getSelectionEnd();
			} 
			if (playAfterSaving) {
				activity.playSelection();
				activity.setPlayStopIcon();
			} else if (shareIntent == null) {
				ToastUtils.showLongToast(StringUtils.getString(R.string.save_successfull_toast) + " " + pathToFile);
			}
		}
	}

	private void askUserToRateAppOnGooglePlay() {
        // The counter defaults to 0 and is stored back before the check, so it grows on every
        // successful plain save even when no prompt is shown.
        int savedSoundsCount = PreferencesHelper.getInstance().get(SHARED_PREF_NUMBER_OF_SAVED_RINGTONES, 0);
		savedSoundsCount++;
        PreferencesHelper.getInstance().put(SHARED_PREF_NUMBER_OF_SAVED_RINGTONES, savedSoundsCount);
        Log.d(TAG, "User've already saved " + savedSoundsCount + " ringtones");
        // For example, count 1 leaves remainder 1 and shows no prompt; count 2 leaves 0 and reads
        // googlePlayRate, where stored values 0 and 2 show the dialog and any other value only
        // logs.
        if (savedSoundsCount%SAVED_SONGS_COUNT_TO_SHOW_RATE_REQUEST == 0) {
        	int rateStatus = PreferencesHelper.getInstance().get("googlePlayRate", 0);
        	switch(rateStatus) {
        		case 0:
        		case 2:
        			activity.showDialog(SoundEditActivity.DIALOG_RATE_REQUEST);
        			break;
			default: Log.d(TAG, "User've already voted or don't want to rate app");
        	}
        }
	}

	public boolean isSelectionChanged() {
        WaveformView waveformView = activity.getWaveformView();
		float currentSelectionStart = waveformView.getSelectionStart();
		float currentSelectionEnd = waveformView.getSelectionEnd();
		// Both edges are compared exactly as floats against the remembered values, and a
		// difference in either edge alone counts as a change.
		if (currentSelectionStart != previousSelectionStart ||
                        currentSelectionEnd != previousSelectionEnd) {
            //So selection must be saved
            return true;
		}
		return false;
    }
}
