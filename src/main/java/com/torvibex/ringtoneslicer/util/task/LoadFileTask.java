/*
 * Loads the sound file at the activity's path on a background thread, then chains into
 * BuildWaveformTask to display it. A load exception is logged and becomes a null result.
 * onPostExecute reports a null result with the file path and finishes the activity.
 */
package com.torvibex.ringtoneslicer.util.task;

import android.os.AsyncTask;
import android.util.Log;

import com.torvibex.core.util.StringUtils;
import com.torvibex.core.util.ToastUtils;
import com.torvibex.ringtoneslicer.R;
import com.torvibex.ringtoneslicer.gui.SoundEditActivity;
import com.torvibex.ringtoneslicer.util.sound.SoundFile;

public class LoadFileTask extends AsyncTask<Void, Void, SoundFile> {
	public static final String TAG = "LoadFileTask";
	private SoundEditActivity activity;
	
	public LoadFileTask(SoundEditActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (!activity.isFinishing()) activity.showDialog(SoundEditActivity.DIALOG_LOADING_AUDIO);
	}
	
	@Override
	protected SoundFile doInBackground(Void... params) {
		String filename = activity.getFilePath();
		SoundFile soundFile = null;
		try {
			soundFile = SoundFile.load(filename);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return soundFile;
	}
	
	@Override
	protected void onPostExecute(SoundFile result) {
		super.onPostExecute(result);
		if (result == null) {
			String filename = activity.getFilePath();
			ToastUtils.showLongToast(StringUtils.getString(R.string.load_file_error) + " " + filename);
			activity.finish();
			return;
		}
			// Removed before the next task starts, because execute runs that task's onPreExecute
			// right away on this thread and opens the displaying dialog.
			activity.removeDialog(SoundEditActivity.DIALOG_LOADING_AUDIO);
		
		// Null bundle: a freshly loaded file has no saved view state.
		new BuildWaveformTask(activity, /*waveformViewBundle*/null).execute(result);
	}
	
}
