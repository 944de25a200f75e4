/*
 * Wraps one MediaPlayer in a bindable service so clients can play a file from a given offset,
 * optionally looping, and stop it. onCreate builds the player and registers the service as its
 * listener, and the service then forwards prepared and completion callbacks to whatever listeners
 * clients stored in its public fields. Clients reach the instance through PlayerBinder. onDestroy
 * stops and releases the player, after which it must not be used.
 */
package com.torvibex.ringtoneslicer;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.torvibex.core.util.ToastUtils;

public class MediaPlayerService extends Service implements
		MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener {

	/**
	 * Set by bound clients; while a field is null, the matching player callback is dropped.
	 */
	public MediaPlayer.OnPreparedListener preparedListener;
	public MediaPlayer.OnCompletionListener completionListener;
	private MediaPlayer.OnErrorListener errorListener;

	public MediaPlayer player = null;

	@Override
	public IBinder onBind(Intent intent) {
		return new PlayerBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);
		player.setOnErrorListener(this);
		player.setOnCompletionListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopPlayback();
		player.release();
	}

	/**
	 * START_NOT_STICKY: if the system kills the service, it is not recreated just to redeliver
	 * start commands.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	public final class PlayerBinder extends Binder {
		/**
		 * Hands bound clients the service object itself, which works only for clients in the same
		 * process.
		 */
		public final MediaPlayerService service = MediaPlayerService.this;
	}

	public final void setLooping(boolean looping) {
		player.setLooping(looping);
	}

	// play a File
	public final void playFile(String filePath, int position, boolean looping) {
		try {
			player.reset();
			player.setDataSource(filePath);
			// prepare() is synchronous, so seekTo() and setLooping() act on a prepared player. A
			// file that can't be set or prepared is only reported, and nothing starts.
			player.prepare();
			player.seekTo(position);
			player.setLooping(looping);
			player.start();
		} catch (Exception e) {
			ToastUtils.showShortToast(R.string.media_player_error);
		}
	}

	public final void stopPlayback() {
		// pause() and stop() need a playing player; reset() works in any state.
		if (player.isPlaying()) {
			player.pause();
			player.stop();
		}
		player.reset();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (preparedListener != null) {
			preparedListener.onPrepared(mp);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (completionListener != null) {
			completionListener.onCompletion(mp);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false, including when no listener is set, lets MediaPlayer go on to call the
		// completion callback.
		return errorListener != null ? errorListener.onError(mp, what, extra) : false;
	}
}
