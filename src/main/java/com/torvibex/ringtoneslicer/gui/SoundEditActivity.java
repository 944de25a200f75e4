/*
 * Loads an audio file whose path arrives as an intent extra, shows its waveform, lets the user
 * mark a selection, play it, and save or share the cut. Background tasks (LoadFileTask,
 * BuildWaveformTask, SaveFileTask) receive this activity and read its state through the public
 * getters, so fileToSaveIn must be set to the right target before each SaveFileTask starts.
 * Tapping the waveform plays the original file from the tapped point. The play button first writes
 * the selection to a scratch file, and playSelection later plays that file. progressUpdate moves
 * the playback cursor, using playingPositionOffset and isPlayingSelection to map player time back
 * to whole-file time.
 */
package com.torvibex.ringtoneslicer.gui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.torvibex.core.util.DisplayUtils;
import com.torvibex.core.util.PreferencesHelper;
import com.torvibex.core.util.StorageUtils;
import com.torvibex.core.util.StringUtils;
import com.torvibex.core.util.ToastUtils;
import com.torvibex.ringtoneslicer.R;
import com.torvibex.ringtoneslicer.gui.element.WaveformView;
import com.torvibex.ringtoneslicer.gui.element.WaveformViewBundle;
import com.torvibex.ringtoneslicer.ui.activity.SettingsActivity;
import com.torvibex.ringtoneslicer.util.AppUtil;
import com.torvibex.ringtoneslicer.util.sound.SoundFile;
import com.torvibex.ringtoneslicer.util.task.BuildWaveformTask;
import com.torvibex.ringtoneslicer.util.task.LoadFileTask;
import com.torvibex.ringtoneslicer.util.task.SaveFileTask;

import java.io.File;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.widget.AdapterView;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.Spinner;
import org.holoeverywhere.widget.TextView;

public class SoundEditActivity extends Activity implements View.OnTouchListener
{
	/**
	 * Stem of the scratch file in the app's external dir. The original extension, which has no
	 * dot, is appended, so "song.mp3" gives "ringtone_made_with_ringtone_slicer_app.mp3".
	 * initFilePath, playSelection, saveTemporaryFile and saveAndShareTemporaryFile all build this
	 * same path.
	 */
	public static final String TEMPORARY_FILE_PATH = "ringtone_made_with_ringtone_slicer_app.";
	/**
	 * Delay in milliseconds between playback cursor redraws in progressUpdate.
	 */
	public static final long PLAYBACK_PROGRESS_UPDATE_TIME = 11L;
	/**
	 * Threshold in pixels (DisplayUtils.dpToPx(5)) a touch may drift from its down point and
	 * still count as a tap.
	 */
	public static final int PLAY_ON_TAP_OFFSET = DisplayUtils.dpToPx(5);

	/**
	 * These match positions in the save dialog's type spinner: currentFileType is taken from
	 * getSelectedItemPosition, and getSavingDirectoryType maps it to a public directory.
	 */
	public static final int FILE_TYPE_RINGTONE = 0;
	public static final int FILE_TYPE_NOTIFICATION = 1;
	public static final int FILE_TYPE_ALARM = 2;
	public static final int FILE_TYPE_MUSIC = 3;

	public static final String TAG_ACTIVITY = "SoundEditActivity";
	public static final String TAG_METHOD_CALL = "Method Call";
	/**
	 * Key of the intent extra that initFilePath reads to get the file to edit.
	 */
	public static final String SHARED_PREF_PATH_TO_FILE = "pathToFile";

	/**
	 * Ids passed to showDialog and handled in onCreateDialog; each is one more than the last, so
	 * they run from 42 to 48.
	 */
	public static final int DIALOG_SET_SELECTION = 42;
	public static final int DIALOG_FX = DIALOG_SET_SELECTION + 1;
	public static final int DIALOG_SAVE = DIALOG_FX + 1;
	public static final int DIALOG_WAIT = DIALOG_SAVE + 1;
	public static final int DIALOG_LOADING_AUDIO = DIALOG_WAIT + 1;
	public static final int DIALOG_DISPLAYING_AUDIO = DIALOG_LOADING_AUDIO + 1;
	public static final int DIALOG_RATE_REQUEST = DIALOG_DISPLAYING_AUDIO + 1;

	/**
	 * Set once in initFilePath and only read afterwards; tap playback and the save dialog's
	 * default name both use it.
	 */
	private String originalFilePath;
	private int currentFileType;
	/**
	 * Target of the next SaveFileTask. It is reassigned before every save, either to the scratch
	 * file or to a file in a public directory, so it holds whichever target was set last.
	 */
	private File fileToSaveIn;
	/**
	 * Public directory path; saveCuttedFile appends the file name directly, with no separator
	 * added.
	 */
	private String pathToSavingDirectory;

	private WaveformView waveformView;
	private SoundFile soundFile;
	private MediaPlayer mediaPlayer;
	private Handler surfaceHandler;
	/**
	 * Milliseconds added to the player position by progressUpdate, but only while
	 * isPlayingSelection is true. For selection playback it is the selection start set in
	 * saveTemporaryFile.
	 */
	private int playingPositionOffset;
	/**
	 * True while the player holds the scratch selection file, whose time zero lies at the
	 * selection start rather than the file start.
	 */
	private boolean isPlayingSelection;

	private ImageButton fxButton;
	private ImageButton selectVisibleButton;
	private ImageButton playStopButton;
	private ImageButton loopButton;

	private int touchDownX;
	/**
	 * Horizontal distance in pixels between the current move point and touchDownX, compared
	 * against PLAY_ON_TAP_OFFSET.
	 */
	private int touchMovingFromStartingTap;
	/**
	 * Once set during a gesture, the next ACTION_UP does not start playback.
	 */
	private boolean isClickEventCanceled;

	private ShareActionProvider shareActionProvider;

	/**
	 * Reschedules itself every PLAYBACK_PROGRESS_UPDATE_TIME ms while playing. It turns the player
	 * position into whole-file milliseconds and then into a pixel cursor. With a selection
	 * starting at 4000 ms and the player at 1500 ms, the cursor is drawn at the pixel for 5500 ms.
	 * When playback has ended, it unschedules itself and hides the cursor with -1.
	 */
	private Runnable progressUpdate = new Runnable()
	{
		public void run()
		{
			if (mediaPlayer.isPlaying())
			{
				int currentmSec;
				int currentPixelPosition;

				// The cursor is skipped until the waveform is ready, but rescheduling continues,
				// so updates start once it is.
				if (waveformView.isInitialized())
				{
					currentmSec = mediaPlayer.getCurrentPosition();
					if (isPlayingSelection)
					{
						currentmSec += playingPositionOffset;
					}
					currentPixelPosition = waveformView.millisecsToPixels(currentmSec);
					waveformView.setPlaybackPosition(currentPixelPosition);
				}

				// repeat this again after PLAYBACK_PROGRESS_UPDATE_TIME
				surfaceHandler.postDelayed(progressUpdate, PLAYBACK_PROGRESS_UPDATE_TIME);
			}
			else
			{
				surfaceHandler.removeCallbacks(this);
				waveformView.setPlaybackPosition(-1);
			}
		}
	};

	/**
	 * The order matters. initFilePath fills originalFilePath, which initUI uses for the title.
	 * initMediaPlayer must run before initUI because initUI reads the player's looping and playing
	 * state.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.v(TAG_METHOD_CALL, "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sound_edit);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		surfaceHandler = new Handler();
		initFilePath();
		initMediaPlayer();
		initUI();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onPause()
	{
		Log.v(TAG_METHOD_CALL, "onPause()");
		super.onPause();
		// Cursor updates are removed first, so progressUpdate cannot read the player after it has
		// been reset.
		surfaceHandler.removeCallbacks(progressUpdate);
		if (mediaPlayer.isPlaying())
		{
			mediaPlayer.stop();
			waveformView.setPlaybackPosition(-1);
		}
		// The player is reset on every pause but released only when the activity is finishing or
		// destroyed. A paused activity keeps the same player for when it resumes.
		mediaPlayer.reset();
		if (isFinishing())
		{
			mediaPlayer.release();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mediaPlayer.release();
	}

	/**
	 * After onPause has reset the player it is no longer playing, so the icon is refreshed to the
	 * play state here.
	 */
	@Override
	protected void onResume()
	{
		Log.v(TAG_METHOD_CALL, "onResume()");
		super.onResume();
		waveformView.setThemeColors();
		setPlayStopIcon();
	}

	private void initFilePath()
	{
		originalFilePath = getIntent().getStringExtra(SHARED_PREF_PATH_TO_FILE);
		Log.d(TAG_ACTIVITY, "Path to original file is " + originalFilePath);

		// Throws when the extra is missing or blank, which aborts activity creation.
		if (!StringUtils.isNotBlank(originalFilePath))
		{
			throw new RuntimeException("File name is invalid! \"" + originalFilePath + "\"");
		}

		// For "/sdcard/Music/song.mp3" this is the app dir plus TEMPORARY_FILE_PATH plus "mp3".
		fileToSaveIn = new File(StorageUtils.getAppExternalDir() + TEMPORARY_FILE_PATH + StorageUtils.getFileExtension(originalFilePath));
		Log.d(TAG_ACTIVITY, "Filepath to temp file is " + fileToSaveIn);

		// finish() only schedules the close, so onCreate still goes on to initMediaPlayer and
		// initUI after this branch.
		if (!StorageUtils.isExternalStorageMounted())
		{
			ToastUtils.showLongToast(R.string.external_storage_unmounted);
			finish();
		}
		else
		{
			File parentFolderOfTempFile = new File(StorageUtils.getAppExternalDir());
			// Creates the app directory so the scratch file can be written later; it does nothing
			// if the directory already exists.
			parentFolderOfTempFile.mkdirs();
			new LoadFileTask(this).execute();
			SaveFileTask.resetSelectionMemory();
		}
	}

	private void initMediaPlayer()
	{
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// Shared by both kinds of playback; it resets the cursor and icon only when the player is
		// not looping.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			public void onCompletion(MediaPlayer mp)
			{
				if (!mp.isLooping())
				{
					waveformView.setPlaybackPosition(-1);
					setPlayStopIcon();
				}
			}
		});
	}

	/**
	 * Runs from onCreate and again from onConfigurationChanged after setContentView, so it must
	 * look up every view again and rebind every listener. It needs mediaPlayer to exist already.
	 */
	private void initUI()
	{
		Log.v(TAG_METHOD_CALL, "initUI()");

		/**
		 * ActionBar settings
		 */
		final String fileName = new File(originalFilePath).getName();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle(fileName);
		getSupportActionBar().setIcon(R.drawable.ic_folder);

		waveformView = (WaveformView) findViewById(R.id.waveformView);
		waveformView.setOnTouchListener(this);

		final View blackLineView = findViewById(R.id.blackLineOnTopOfAd);
		AdView adView = (AdView) findViewById(R.id.adView);
		// The line above the ad is shown only after an ad is received and hidden again when a
		// request fails.
		adView.setAdListener(new AdListener()
		{
			@Override
			public void onReceiveAd(final Ad ad)
			{
				blackLineView.setVisibility(View.VISIBLE);
			}

			@Override public void onPresentScreen(final Ad ad)
			{
			}

			@Override public void onLeaveApplication(final Ad ad)
			{
			}

			@Override
			public void onFailedToReceiveAd(final Ad ad, final AdRequest.ErrorCode errorCode)
			{
				blackLineView.setVisibility(View.GONE);
			}

			@Override public void onDismissScreen(final Ad ad)
			{
			}
		});


		fxButton = (ImageButton) findViewById(R.id.actionFX);
		selectVisibleButton = (ImageButton) findViewById(R.id.actionSelectVisible);
		playStopButton = (ImageButton) findViewById(R.id.actionPlayStop);
		loopButton = (ImageButton) findViewById(R.id.actionLoop);
		// Syncs the button with the player's current looping state. onConfigurationChanged
		// overrides this afterwards with the saved button state.
		loopButton.setSelected(mediaPlayer.isLooping());
		setPlayStopIcon();

		/**
		 * Bottom menu actions & listeners
		 */
		fxButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ToastUtils.showLongToast(R.string.fx_in_next_version);
			}
		});
		fxButton.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				ToastUtils.showLongToast(R.string.action_fx);
				return true;
			}
		});
		selectVisibleButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showDialog(DIALOG_SET_SELECTION);
			}
		});
		selectVisibleButton.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				ToastUtils.showLongToast(R.string.action_select_visible);
				return true;
			}
		});
		playStopButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Starting playback goes through SaveFileTask with playAfterSaving true, so the
				// selection is written to the scratch file before anything plays. setPlayStopIcon
				// then shows whatever state the player is in at that moment.
				if (!mediaPlayer.isPlaying())
				{
					saveTemporaryFile(true);
				}
				else
				{
					stopPlaying();
				}
				setPlayStopIcon();
			}
		});
		playStopButton.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				ToastUtils.showLongToast(R.string.action_play);
				return true;
			}
		});
		loopButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Both play methods set looping again from this button after prepare, so the
				// button, not the player, keeps the setting across resets.
				v.setSelected(!v.isSelected());
				mediaPlayer.setLooping(v.isSelected());
			}
		});
		loopButton.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				ToastUtils.showLongToast(R.string.action_loop);
				return true;
			}
		});
	}

	/**
	 * Plays the scratch file from its start and sets isPlayingSelection so progressUpdate adds
	 * playingPositionOffset. The scratch file must already have been written.
	 */
	public void playSelection()
	{
		fileToSaveIn = new File(StorageUtils.getAppExternalDir() + TEMPORARY_FILE_PATH + StorageUtils.getFileExtension(originalFilePath));
		isPlayingSelection = true;
		try
		{
			mediaPlayer.reset();
			mediaPlayer.setDataSource(fileToSaveIn.getAbsolutePath());
			mediaPlayer.prepare();
			mediaPlayer.setLooping(loopButton.isSelected());
		}
		catch (Exception e)
		{
			ToastUtils.showLongToast(R.string.media_player_error);
			Log.e(TAG_ACTIVITY, "Exception " + e);
		}
		mediaPlayer.start();
		surfaceHandler.postDelayed(progressUpdate, PLAYBACK_PROGRESS_UPDATE_TIME);
	}

	/**
	 * touchX is relative to the view, so the scroll offset is added in milliseconds. If the offset
	 * converts to 4000 ms and the touch to 1000 ms, playback seeks to 5000 ms. The offset is
	 * stored too, but progressUpdate does not add it here because isPlayingSelection is false.
	 */
	private void playFileFromPosition(int touchX)
	{
		isPlayingSelection = false;
		playingPositionOffset = waveformView.pixelsToMillisecs(waveformView.getOffset());
		int startPosition = waveformView.pixelsToMillisecs(touchX);
		startPosition += playingPositionOffset;
		try
		{
			mediaPlayer.reset();
			mediaPlayer.setDataSource(originalFilePath);
			mediaPlayer.prepare();
			mediaPlayer.seekTo(startPosition);
			mediaPlayer.setLooping(loopButton.isSelected());
		}
		catch (Exception e)
		{
			ToastUtils.showLongToast(R.string.media_player_error);
			Log.e(TAG_ACTIVITY, "Exception " + e);
		}
		mediaPlayer.start();
		surfaceHandler.postDelayed(progressUpdate, PLAYBACK_PROGRESS_UPDATE_TIME);
		setPlayStopIcon();
	}

	/**
	 * reset returns the player to its idle state, so the next playback must set a data source
	 * again, which both play methods do.
	 */
	private void stopPlaying()
	{
		mediaPlayer.pause();
		mediaPlayer.stop();
		mediaPlayer.reset();
		surfaceHandler.removeCallbacks(progressUpdate);
		waveformView.setPlaybackPosition(-1);
	}

	public void setPlayStopIcon()
	{
		if (mediaPlayer.isPlaying())
		{
			playStopButton.setImageResource(R.drawable.ic_action_stop);
		}
		else
		{
			playStopButton.setImageResource(R.drawable.ic_action_play);
		}
	}

	/**
	 * WaveformView state is captured before setContentView replaces the view. The waveform is then
	 * rebuilt from the already loaded soundFile with the saved zoom, offset and selection. The
	 * loop state is restored after initUI, which would otherwise take it from the player.
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig)
	{
		Log.v(TAG_METHOD_CALL, "onConfigurationChanged()");
		final boolean isMediaPlayerLooping = loopButton.isSelected();
		final int offsetStart = waveformView.getOffset();
		final float selectionStart = waveformView.getSelectionStart();
		final float selectionEnd = waveformView.getSelectionEnd();
		final int zoomLevel = waveformView.getZoomLevel();
		WaveformViewBundle bundle = new WaveformViewBundle(zoomLevel, offsetStart, selectionStart, selectionEnd);
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.activity_sound_edit);
		initUI();
		loopButton.setSelected(isMediaPlayerLooping);
		new BuildWaveformTask(this, bundle).execute(soundFile);
	}

	public void onClickMockAdsView(View v)
	{
		ToastUtils.showLongToast("ADS CLICK");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getSupportMenuInflater().inflate(R.menu.activity_sound_edit, menu);

		MenuItem menuItem = menu.findItem(R.id.shareRingtone);
		shareActionProvider = (ShareActionProvider) menuItem.getActionProvider();
		shareActionProvider.setShareHistoryFileName(null);
		shareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener()
		{
			@Override public boolean onShareTargetSelected(ShareActionProvider source, Intent intent)
			{
				saveAndShareTemporaryFile(intent);
				return true;
			}
		});
		// The share intent points at fileToSaveIn as it is when the menu is created.
		setUpShareAction();
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Public so the share intent can be rebuilt after fileToSaveIn changes. The Uri is built from
	 * the current file object, not read again later.
	 */
	public void setUpShareAction()
	{
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("audio/*");
		Uri uri = Uri.fromFile(fileToSaveIn);
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		shareActionProvider.setShareIntent(shareIntent);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, com.actionbarsherlock.view.MenuItem item)
	{
		Log.d(TAG_METHOD_CALL, "onMenuItemSelected()");
		boolean isMenuItemSelected = true;

		switch (item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				break;

			case R.id.saveRingtone:
				showDialog(DIALOG_SAVE);
				break;

			case R.id.settings:
				startActivity(new Intent(this, SettingsActivity.class));
				break;

			default:
				isMenuItemSelected = super.onMenuItemSelected(featureId, item);
		}

		return isMenuItemSelected;
	}

	/**
	 * Most ids return a built dialog. DIALOG_SAVE and DIALOG_RATE_REQUEST show their dialogs here
	 * and then fall through to the superclass result.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		View dialogView;
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		switch (id)
		{
			case DIALOG_SET_SELECTION:
				dialogBuilder.setTitle(R.string.dialog_title_select_visible);
				dialogBuilder.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								waveformView.setSelectionVisible();
							}
						});
				dialogBuilder.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
							}
						});
				return dialogBuilder.create();

			case DIALOG_FX:
				dialogBuilder.setTitle(R.string.dialog_title_fx);
				dialogBuilder.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								AppUtil.showNearFutureToast();
							}
						});
				dialogBuilder.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
							}
						});
				return dialogBuilder.create();

			case DIALOG_SAVE:
				dialogBuilder.setTitle(R.string.dialog_title_save_as);
				// The stored save type is a string holding a spinner position; "0" (ringtone) is
				// the default, and it is parsed when the spinner selection is set below.
				final String keyValue = PreferencesHelper.getInstance().get(getString(R.string.shared_pref_save_type), "0");
				final String originalFileName = new File(originalFilePath).getName();
				final String fileExtension = StorageUtils.getFileExtension(originalFileName);
				// The extension has no dot. For "song.mp3" the extension is "mp3", the length is 3
				// + 1 = 4, and pureFileName is "song".
				int extensionLenght = fileExtension.length() + 1; // +1 for dot ( . )
				final String pureFileName = originalFileName.substring(0, originalFileName.length() - extensionLenght);

				dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_save_as, null);
				dialogBuilder.setView(dialogView);

				final TextView filePathHintTextView = (TextView) dialogView.findViewById(R.id.dialogSaveAsFilePath);
				final EditText fileNameEditText = (EditText) dialogView.findViewById(R.id.dialogSaveAsFileNameEditText);
				fileNameEditText.setText(pureFileName);
				final Spinner fileTypeSpinner = (Spinner) dialogView.findViewById(R.id.dialogSaveAsFileTypeSpinner);
				// When the type changes, this recomputes the target public directory and shows it
				// as a path hint, keeping currentFileType in step with the spinner.
				fileTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id)
					{
						String fileName = fileNameEditText.getText().toString() + "." + fileExtension;
						if (!StringUtils.isNotBlank(fileName))
						{
							fileName = originalFileName;
						}
						currentFileType = fileTypeSpinner.getSelectedItemPosition();
						pathToSavingDirectory = StorageUtils.getPublicDirPath(getSavingDirectoryType());
						filePathHintTextView.setText(getString(R.string.dialog_save_as_filepath_hint) + " " + pathToSavingDirectory);
					}

					@Override
					public void onNothingSelected(final AdapterView<?> parent)
					{
					}
				});
				// Setting the selection triggers the listener above, so the hint and
				// currentFileType are filled in before the user makes any choice.
				fileTypeSpinner.setSelection(Integer.parseInt(keyValue));
				dialogBuilder.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								String fileName = fileNameEditText.getText().toString() + "." + fileExtension;
								// A blank name field falls back to the original name, so an empty
								// field saves as "song.mp3".
								if (!StringUtils.isNotBlank(fileNameEditText.getText().toString()))
								{
									fileName = originalFileName;
								}
								pathToSavingDirectory = StorageUtils.getPublicDirPath(getSavingDirectoryType());
								saveCuttedFile(fileName);
							}
						});
				dialogBuilder.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
							}
						});
				dialogBuilder.show();
				fileNameEditText.clearFocus();
				break;

			case DIALOG_WAIT:
				return AppUtil.getProgressDialog(this, StringUtils.getString(R.string.dialog_progress_wait));
			case DIALOG_LOADING_AUDIO:
				return AppUtil.getProgressDialog(this, StringUtils.getString(R.string.dialog_progress_loading_audio_wait));
			case DIALOG_DISPLAYING_AUDIO:
				return AppUtil.getProgressDialog(this, StringUtils.getString(R.string.dialog_progress_displaying_audio_wait));

			case DIALOG_RATE_REQUEST:
				AppUtil.getRateAppDialog(this).show();
				break;

			default:
				break;
		}

		return (Dialog) super.onCreateDialog(id);
	}

	/**
	 * Turns currentFileType into an Environment directory constant; any value outside 0–3 falls
	 * back to ringtones.
	 */
	private String getSavingDirectoryType()
	{
		String returnValue = null;
		switch (currentFileType)
		{
			case FILE_TYPE_RINGTONE:
				returnValue = Environment.DIRECTORY_RINGTONES;
				break;
			case FILE_TYPE_NOTIFICATION:
				returnValue = Environment.DIRECTORY_NOTIFICATIONS;
				break;
			case FILE_TYPE_ALARM:
				returnValue = Environment.DIRECTORY_ALARMS;
				break;
			case FILE_TYPE_MUSIC:
				returnValue = Environment.DIRECTORY_MUSIC;
				break;

			default:
				returnValue = Environment.DIRECTORY_RINGTONES;
				break;
		}
		return returnValue;
	}

	public WaveformView getWaveformView()
	{
		return waveformView;
	}

	public SoundFile getSoundFile()
	{
		return soundFile;
	}

	public File getFileToSaveIn()
	{
		return fileToSaveIn;
	}

	public String getFilePath()
	{
		return originalFilePath;
	}

	public int getFileType()
	{
		return currentFileType;
	}

	public void setSoundFile(SoundFile soundFile)
	{
		this.soundFile = soundFile;
		waveformView.setSoundFile(soundFile);
	}

	/**
	 * Creates the public directory if needed and points fileToSaveIn at it before SaveFileTask
	 * runs; "…/Ringtones/" plus "song.mp3" gives the target.
	 */
	private void saveCuttedFile(String fileName)
	{
		new File(pathToSavingDirectory).mkdirs();
		String pathToFile = pathToSavingDirectory + fileName;
		fileToSaveIn = new File(pathToFile);
		new SaveFileTask(this, false).execute();
	}

	/**
	 * The selection start in pixels is cut to an int, converted to milliseconds and kept as
	 * playingPositionOffset, so the cursor lines up while the scratch file plays.
	 */
	private void saveTemporaryFile(boolean playAfterSaving)
	{
		fileToSaveIn = new File(StorageUtils.getAppExternalDir() + TEMPORARY_FILE_PATH + StorageUtils.getFileExtension(originalFilePath));
		int selectionStart = (int) waveformView.getSelectionStart();
		playingPositionOffset = waveformView.pixelsToMillisecs(selectionStart);
		new SaveFileTask(this, playAfterSaving).execute();
	}

	/**
	 * Points fileToSaveIn at the scratch file and hands the share intent to SaveFileTask.
	 */
	private void saveAndShareTemporaryFile(Intent shareIntent)
	{
		fileToSaveIn = new File(StorageUtils.getAppExternalDir() + TEMPORARY_FILE_PATH + StorageUtils.getFileExtension(originalFilePath));
		new SaveFileTask(this, shareIntent).execute();
	}

	/**
	 * Detects a tap: ACTION_DOWN cancels it if the view is flinging or the touch is on a marker,
	 * ACTION_MOVE cancels it when drift passes PLAY_ON_TAP_OFFSET, and ACTION_UP plays when
	 * nothing cancelled it. Down at x = 100 and a move to 120 gives a drift of 20, which cancels
	 * the tap if the threshold is 10 px. It returns false so the waveform still gets every event
	 * for its own dragging and flinging.
	 */
	public boolean onTouch(View v, MotionEvent event)
	{
		if (v == waveformView)
		{
			int touchMovingX;
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					if (waveformView.isFlinging())
					{
						isClickEventCanceled = true;
					}
					else if (!waveformView.isTouchEventNotOnMarkers(event))
					{
						isClickEventCanceled = true;
					}
					touchDownX = (int) event.getX();
					break;
				case MotionEvent.ACTION_UP:
					if (!isClickEventCanceled)
					{
						playFileFromPosition((int) event.getX());
					}
					// The cancel flag stays set while a fling continues, so a touch that stops a
					// fling does not also start playback.
					if (!waveformView.isFlinging())
					{
						isClickEventCanceled = false;
					}
					touchDownX = 0;
					touchMovingFromStartingTap = 0;
					break;
				case MotionEvent.ACTION_MOVE:
					touchMovingX = (int) event.getX();
					touchMovingFromStartingTap = Math.abs(touchDownX - touchMovingX);
					if (touchMovingFromStartingTap > PLAY_ON_TAP_OFFSET)
					{
						isClickEventCanceled = true;
					}
					break;
				default:
					break;
			}
		}
		return false;
	}
}
