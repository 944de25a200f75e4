/*
 * Activity that edits one audio file. It binds to a playback service, shows the file's waveform,
 * plays either the file or the current selection, and saves, shares or exports the edited clip.
 * onCreate reads the source path and the effect settings from the intent or the saved Bundle and
 * builds the ServiceConnection. onStart starts and binds the service, and onServiceConnected wires
 * the views, listeners and service callbacks and starts loading the file. To play a selection,
 * SaveSoundFileTask writes ringtone_slicer.wav in the app's external directory and the service
 * plays that file, while a 16 ms Runnable on the main Handler moves the waveform cursor. When the
 * activity is finishing, onPause stops the service and deletes the temporary files.
 */
package com.torvibex.ringtoneslicer.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.torvibex.core.ads.AdRequestBuilder;
import com.torvibex.core.analytics.AnalyticsHub;
import com.torvibex.core.analytics.PrefixedTracker;
import com.torvibex.core.arch.base.RunnableTask;
import com.torvibex.core.arch.base.mvp.dialog.BaseDialogFragment;
import com.torvibex.core.dialog.PurchaseCallback;
import com.torvibex.core.feedback.FeedbackActivity;
import com.torvibex.core.feedback.FeedbackForm;
import com.torvibex.core.prefs.feedback.FeedbackSource;
import com.torvibex.core.ratedialog.config.RatingConfig;
import com.torvibex.core.ratedialog.RateUsFlow;
import com.torvibex.core.util.DialogUtils;
import com.torvibex.core.util.MarketUtils;
import com.torvibex.core.util.PreferencesHelper;
import com.torvibex.core.util.ShareCallback;
import com.torvibex.core.util.ShareDialogFragment;
import com.torvibex.core.util.ShareUtils;
import com.torvibex.core.util.StorageUtils;
import com.torvibex.core.util.ToastUtils;
import com.torvibex.ringtoneslicer.MediaPlayerService;
import com.torvibex.ringtoneslicer.R;
import com.torvibex.ringtoneslicer.settings.AppSettings;
import com.torvibex.ringtoneslicer.settings.CountingPrefs;
import com.torvibex.ringtoneslicer.settings.SettingsFactory;
import com.torvibex.ringtoneslicer.settings.feedback.FeedbackConfig;
import com.torvibex.ringtoneslicer.settings.feedback.RegularFeedbackConfig;
import com.torvibex.ringtoneslicer.ui.fragment.dialog.FxDialogFragment;
import com.torvibex.ringtoneslicer.ui.fragment.dialog.SaveDialogFragment;
import com.torvibex.ringtoneslicer.ui.widget.WaveView;
import com.torvibex.ringtoneslicer.util.AudioEffectSettings;
import com.torvibex.ringtoneslicer.util.sound.SoundFile;
import com.torvibex.ringtoneslicer.util.tasks.LoadSoundFileTask;
import com.torvibex.ringtoneslicer.util.tasks.SaveSoundFileTask;
import com.torvibex.ringtoneslicer.util.tasks.callbacks.PlaybackListener;
import com.torvibex.ringtoneslicer.util.tasks.callbacks.SaveCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Besides being the screen, the activity takes long clicks on the toolbar buttons, the app chosen
 * in the share dialog, and the results of the FX and save dialogs. The fields prefs, analytics and
 * adPolicy are not declared here and are used as inherited. showError, setLoadingVisible,
 * setButtonsEnabled and showLoading override inherited hooks and only change the ad state.
 */
public class SoundEditActivity extends BaseAdActivity implements
        View.OnLongClickListener, ShareCallback, FxDialogFragment.Listener, SaveDialogFragment.Listener {

    /**
     * The Handler is static and bound to the main looper, so it is shared by every instance. Any
     * posted playbackUpdater keeps running until it is removed, which is why onPause and the stop
     * button call removeCallbacks.
     */
    static final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Null until the first connection and again after onServiceDisconnected. playbackUpdater and
     * onPause check for null, but the click handlers and the menu expect a connected service.
     */
    MediaPlayerService mediaPlayerService;

    public SoundFile soundFile;
    /**
     * Assigned only inside onServiceConnected. Whether it is non-null there is how that callback
     * tells a reconnection from a first connection.
     */
    public WaveView waveView;
    /**
     * Effect and output settings. They are created new on a fresh start and restored from the
     * Bundle on recreation. The FX dialog replaces them, and the save dialog sets their format and
     * quality before each save.
     */
    public AudioEffectSettings effectsUtil;
    /**
     * Source file path. On a fresh start it comes from the "pathToFile" extra, or from the
     * intent's data path when that extra is empty. On recreation it comes from the saved Bundle.
     */
    public String filePath;

    /**
     * When true, choosing Save shows an interstitial and the save dialog is told ads are pending.
     * It is set true in onCreate, showError and showLoading, follows the full argument in
     * setLoadingVisible, and is cleared by setButtonsEnabled.
     */
    private boolean adPending;
    /**
     * Passed to every playFile call, re-applied to the player in onPrepared, and saved across
     * recreation.
     */
    boolean looping;
    /**
     * Chooses which feedback configuration the rating flow's contact form uses.
     */
    boolean proVersion;

    private ImageButton buyProButton, fxButton, playStopButton, loopButton;
    private ImageView zoomInButton, zoomOutButton;
    private ProgressBar progressBar;
    AdView adView;

    // internal playback
    boolean playingSelection;
    /**
     * Milliseconds added to the player position while a selection is playing. The temporary file
     * starts at the selection's start, so for a selection that starts at 5000 ms and a player at
     * 1200 ms, the cursor is drawn at 6200 ms.
     */
    int positionOffset;

    /**
     * Moves the waveform cursor about every 16 ms while the service plays, and reposts itself
     * until playback stops.
     */
    Runnable playbackUpdater = new Runnable() {
        @Override
        public final void run() {
            if (mediaPlayerService != null && mediaPlayerService.player.isPlaying()) {

                // Until the waveform is loaded, pixel conversion is skipped, but the loop keeps
                // polling.
                if (waveView.loaded) {
                    int millis = mediaPlayerService.player.getCurrentPosition();
                    if (playingSelection) {
                        millis += positionOffset;
                    }

                    int px = waveView.millisToPixels(millis);
                    waveView.setPlaybackPosition(px);
                }
                // The loop runs again only while the player is still playing, so it ends on its
                // own one tick after playback stops.
                uiHandler.postDelayed(playbackUpdater, 16);
            } else {
                uiHandler.removeCallbacks(this);
                // A position of -1 is the value used throughout this class to hide the cursor.
                waveView.setPlaybackPosition(-1);
            }
        }
    };

    /**
     * The extra key must match the one onCreate reads back.
     */
    public static void launch(Context context, String pathToFile) {
        Intent intent = new Intent(context, SoundEditActivity.class);
        intent.putExtra("pathToFile", pathToFile);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_edit);
        // Hardware volume keys adjust the music stream, which is the stream the player uses,
        // instead of the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Ads count as pending until an inherited hook reports otherwise.
        adPending = true;

        // All view wiring happens in this callback rather than in onCreate. Fields such as
        // progressBar, playStopButton and the zoom buttons stay null until the service first
        // connects.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // onPause unbinds, so a return from another screen connects again. waveView is set
                // by the first connection; a later one keeps the loaded file and the screen's state.
                final boolean reconnected = waveView != null;
                mediaPlayerService = ((MediaPlayerService.PlayerBinder) binder).service;

                ActionBar actionBar = getSupportActionBar();
                actionBar.setIcon(R.drawable.ic_folder);

                // Whenever the system clears low-profile mode (for example after the user touches
                // the screen), it is set again, so the bars stay dimmed.
                getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                    new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int vis) {
                            if ((vis & View.SYSTEM_UI_FLAG_LOW_PROFILE) == 0) {
                                setLowProfileUi();
                            }
                        }
                    }
                );

                // Callbacks from the waveform. onSeekStart plays the source file directly, and
                // onSeekStop first writes the selection to the temporary WAV and then plays that.
                final PlaybackListener listener = new PlaybackListener() {
                    @Override
                    public void onStart() {
                        showLongTapHint();
                    }

                    @Override
                    public void onStop() {
                        showLongTapHint();
                    }

                    // Called when playback both starts and stops. The toast shows only while prefs
                    // allows it, and every display increments the counter that prefs checks.
                    private void showLongTapHint() {
                        if (prefs.shouldShowMarkerHint()) {
                            ToastUtils.showShortToast(getString(R.string.hint_long_tap_selection));
                            prefs.incrementMarkerHintCount();
                        }
                    }

                    @Override
                    public void onSeekStart(final int position) {
                        // The source file is played as is, so the player's positions already match
                        // the waveform. Setting playingSelection to false keeps playbackUpdater
                        // from adding positionOffset.
                        playingSelection = false;
                        int px = waveView.getOffset();
                        positionOffset = waveView.pixelsToMillis(px);

                        // The cursor loop is posted right after playFile, so the first tick may
                        // find the player not yet playing. In that case it hides the cursor and
                        // stops.
                        mediaPlayerService.playFile(filePath, position, looping);
                        uiHandler.postDelayed(playbackUpdater, 16);
                    }

                    @Override
                    public void onSeekStop(final int position) {
                        // Both paths name the same temporary WAV in the app's external directory,
                        // which onPause deletes when the activity finishes.
                        final String tempPath = StorageUtils.getAppExternalDir() + "ringtone_slicer.wav";
                        final String wavPath = StorageUtils.getAppExternalDir() + "ringtone_slicer.wav";
                        new SaveSoundFileTask(SoundEditActivity.this, R.string.dialog_save_temporary_file,
                                new SaveCallback() {
                                    @Override
                                    public void onSaveComplete(boolean success) {
                                        // A failed save leaves the current playback state
                                        // untouched.
                                        if (!success) {
                                            return;
                                        }
                                        playingSelection = true;
                                        int px = (int) waveView.getSelectionStart();
                                        // Positions in the temporary file count from the selection
                                        // start. The offset converts them back to positions on the
                                        // whole waveform.
                                        positionOffset = waveView.pixelsToMillis(px);

                                        mediaPlayerService.playFile(tempPath, position, looping);
                                        uiHandler.postDelayed(playbackUpdater, 16);
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                        )
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filePath, wavPath);
                    }

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                    }
                };

                // This is the first write to waveView. Every later connection sees it as non-null
                // and keeps the loaded waveform.
                waveView = (WaveView) findViewById(R.id.wave_view);
                waveView.setOnWaveformClickListener(listener);
                progressBar = (ProgressBar) findViewById(R.id.progress_bar);

                final View adLine = findViewById(R.id.line_on_top_of_ad);
                // adView was assigned at the end of onCreate, which runs before onStart binds, so
                // it is set by the time this runs. The divider above the ad is shown or hidden
                // along with the ad.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        adLine.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        adLine.setVisibility(View.VISIBLE);
                        adView.setVisibility(View.VISIBLE);
                    }
                });

                fxButton = (ImageButton) findViewById(R.id.action_fx);
                buyProButton = (ImageButton) findViewById(R.id.action_buy_pro);
                playStopButton = (ImageButton) findViewById(R.id.action_play_stop);
                loopButton = (ImageButton) findViewById(R.id.action_loop);
                zoomInButton = (ImageView) findViewById(R.id.zoom_in);
                zoomOutButton = (ImageView) findViewById(R.id.zoom_out);

                // A long press on any toolbar button shows its label as a toast. See onLongClick.
                fxButton.setOnLongClickListener(SoundEditActivity.this);
                buyProButton.setOnLongClickListener(SoundEditActivity.this);
                playStopButton.setOnLongClickListener(SoundEditActivity.this);
                loopButton.setOnLongClickListener(SoundEditActivity.this);

                zoomInButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        waveView.zoomIn();
                    }
                });
                zoomOutButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        waveView.zoomOut();
                    }
                });
                fxButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnalyticsHub.getInstance().logEvent("FX", null);

                        // show FX dialog
                        FxDialogFragment.newInstance(effectsUtil)
                                .show(getFragmentManager(), FxDialogFragment.class.getSimpleName());
                    }
                });
                // Toggles playback. When idle it writes the selection to the temporary WAV and
                // plays it from its start. When playing it stops at once.
                playStopButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnalyticsHub.getInstance().logEvent("Play", null);

                        // start playback
                        if (!mediaPlayerService.player.isPlaying()) {
                            final String wavPath = StorageUtils.getAppExternalDir() + "ringtone_slicer.wav";
                            new SaveSoundFileTask(SoundEditActivity.this, R.string.dialog_save_temporary_file,
                                    new SaveCallback() {
                                        @Override
                                        public void onSaveComplete(boolean success) {
                                            // The offset is taken from the selection start when
                                            // the save finishes, whatever the result.
                                            int px = (int) waveView.getSelectionStart();
                                            positionOffset = waveView.pixelsToMillis(px);

                                            if (success) {
                                                final String path = StorageUtils.getAppExternalDir()
                                                        + "ringtone_slicer.wav";
                                                playingSelection = true;
                                                // Position 0 of the temporary file is the selection
                                                // start, which is why positionOffset was set from
                                                // that start just above.
                                                mediaPlayerService.playFile(path, 0, looping);
                                                uiHandler.postDelayed(playbackUpdater, 16);
                                            }
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                            )
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filePath, wavPath);
                        } else {
                            // stop playback
                            mediaPlayerService.stopPlayback();
                            // The cursor loop is removed and the cursor hidden right away, rather
                            // than waiting for the loop's next tick.
                            uiHandler.removeCallbacks(playbackUpdater);
                            waveView.setPlaybackPosition(-1);
                            SoundEditActivity.this.updatePlayButton();
                        }
                    }
                });
                loopButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnalyticsHub.getInstance().logEvent("Loop", null);

                        // The new value goes to the button's selected state and to the service,
                        // and is also used by later playFile calls.
                        looping = !looping;
                        view.setSelected(looping);
                        mediaPlayerService.setLooping(looping);
                    }
                });
                buyProButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                // Landscape runs fullscreen and portrait does not. Any other orientation value
                // leaves the window flags as they are.
                switch (getResources().getConfiguration().orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        break;
                    case Configuration.ORIENTATION_LANDSCAPE:
                        getWindow().setFlags(
                                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }

                // These service callbacks are set again on each connection, so they always refer
                // to this activity instance. A looping player never reaches the reset.
                mediaPlayerService.completionListener = new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        if (!mediaPlayer.isLooping()) {
                            waveView.setPlaybackPosition(-1);
                            SoundEditActivity.this.updatePlayButton();
                        }
                    }
                };
                // The button switches to Stop only once the player is prepared. The looping flag
                // is applied to each newly prepared player.
                mediaPlayerService.preparedListener = new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        updatePlayButton();
                        mediaPlayer.setLooping(looping);
                    }
                };

                // There are three cases here. A fresh start always loads the file. A recreation
                // restores the looping flag and loads only if the waveform could not be restored.
                // A reconnection to the same instance changes nothing.
                if (!reconnected && savedInstanceState == null) {
                    setLoadingState(true);

                    LoadSoundFileTask task = new LoadSoundFileTask(SoundEditActivity.this);
                    findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    // This static call clears SaveSoundFileTask's saved state each time a load is
                    // started.
                    SaveSoundFileTask.clearSavedState();
                } else if (!reconnected) {
                    looping = savedInstanceState.getBoolean("looping");
                    mediaPlayerService.setLooping(looping);
                    loopButton.setSelected(looping);

                    // On recreation the waveform is reused from StateHolder. If the view could not
                    // restore it from there, the file is loaded again, as on a fresh start.
                    if (!waveView.loaded) {
                        setLoadingState(true);

                        LoadSoundFileTask task = new LoadSoundFileTask(SoundEditActivity.this);
                        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        SaveSoundFileTask.clearSavedState();
                    }
                }

                // Brings the play button in line with the service, which may still be playing from
                // before a rotation or a return to this screen.
                updatePlayButton();

                // Restarts the cursor loop that onPause removed, when playback continued in the
                // meantime.
                if (mediaPlayerService.player.isPlaying()) {
                    uiHandler.postDelayed(playbackUpdater, 16);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                mediaPlayerService = null;
            }
        };

        if (savedInstanceState == null) {
            effectsUtil = new AudioEffectSettings();
            filePath = getIntent().getStringExtra("pathToFile");
            // When opened through an intent that carries a data URI instead of the extra, the
            // URI's path is used as the file path.
            if (TextUtils.isEmpty(filePath)) {
                filePath = getIntent().getData().getPath();
            }

            // Without mounted external storage, temporary files cannot be written, so the activity
            // finishes.
            if (!StorageUtils.isExternalStorageMounted()) {
                ToastUtils.showShortToast(R.string.external_storage_unmounted);
                finish();
            } else {
                // Creates the app's external directory, where every temporary and share file is
                // written.
                new File(StorageUtils.getAppExternalDir()).mkdirs();

                String ext = StorageUtils.getFileExtension(filePath);
                // The source format is the extension as returned by getFileExtension for the
                // source path.
                effectsUtil.sourceFormat = ext;
            }
        } else {
            filePath = savedInstanceState.getString("pathToFile");
            positionOffset = savedInstanceState.getInt("positionOffset", 0);
            playingSelection = savedInstanceState.getBoolean("playingSelection", false);
            // Restored from the Bundle by deserialization, so the FX dialog's last choice survives
            // recreation.
            effectsUtil = (AudioEffectSettings) savedInstanceState.getSerializable("effectsUtil");


            // analytics
            Map<String, String> params = new HashMap<>();
            // Every recreation is logged as an orientation change, tagged with the new
            // orientation. Other orientation values get no tag.
            switch (getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    params.put("Orientation", "Portrait");
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    params.put("Orientation", "Landscape");
                    break;
            }
            AnalyticsHub.getInstance().logEvent("orientation_changed", params);
        }

        String filename = new File(filePath).getName();
        // The action bar shows only the file's name, not the whole path.
        getSupportActionBar().setTitle(filename);

        adView = (AdView) findViewById(R.id.adview);
        // The analytics object is the one built by createAnalytics below.
        analytics.logEventName("2_opened_edit");
    }

    /**
     * If permission arrives after onCreate found no path, recreating runs onCreate again so the
     * intent is read once more.
     */
    @Override
    public void onPermissionGranted() {
        if (TextUtils.isEmpty(filePath)) {
            recreate();
        }
    }

    @Override
    protected CountingPrefs createAnalytics(SettingsFactory factory) {
        return new CountingPrefs(new PrefixedTracker("edit_"), factory.settings);
    }

    /**
     * Reads the player state at call time. It needs a connected service and a wired button, so it
     * is only called from connection, playback and completion callbacks.
     */
    public void updatePlayButton() {
        if (mediaPlayerService.player.isPlaying()) {
            playStopButton.setImageResource(R.drawable.ic_action_stop);
        } else {
            playStopButton.setImageResource(R.drawable.ic_action_play);
        }
    }

    /**
     * Dims the system bars. The listener set in onServiceConnected calls this again each time the
     * system clears the flag.
     */
    final void setLowProfileUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    /**
     * The zoom buttons use INVISIBLE, not GONE, so they keep their layout space while loading. The
     * views must already be wired by onServiceConnected.
     */
    public void setLoadingState(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        zoomOutButton.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
        zoomInButton.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match what onCreate and onServiceConnected read back on recreation.
        outState.putString("pathToFile", filePath);
        outState.putInt("positionOffset", positionOffset);
        outState.putBoolean("playingSelection", playingSelection);
        outState.putSerializable("effectsUtil", effectsUtil);
        outState.putBoolean("looping", looping);
        super.onSaveInstanceState(outState);
    }

    private ServiceConnection serviceConnection;

    @Override
    protected void onStart() {
        super.onStart();

        // Starting the service before binding with flags 0 keeps it alive across the unbind in
        // onPause, and the bind does not create the service by itself.
        Intent i = new Intent(this, MediaPlayerService.class);
        startService(i);

        // If binding fails, the screen cannot play anything, so it shows an error toast and
        // closes.
        if (!bindService(i, serviceConnection, 0)) {
            ToastUtils.showShortToast(R.string.error_while_initilazing_app);
            finish();
        }
    }

    @Override
    protected void onPause() {
        adView.pause();
        // Stops the cursor loop. The static Handler would otherwise keep running it while the
        // activity is away.
        uiHandler.removeCallbacks(playbackUpdater);

        if (mediaPlayerService != null) {
            try {
                // Unbinding a connection that is no longer registered throws, so the exception is
                // swallowed.
                unbindService(serviceConnection);
            } catch (Exception e) {
                // ignored
            }
        }

        // Cleanup runs only when the activity is finishing, not on rotation. It stops the service
        // and deletes both the temporary WAV and the share copy that has the source's extension.
        if (isFinishing()) {
            if (mediaPlayerService != null) {
                stopService(new Intent(this, MediaPlayerService.class));
            }

            String tempPath = StorageUtils.getAppExternalDir() + "ringtone_slicer.wav";
            File f = new File(tempPath);
            if (f.exists()) {
                f.delete();
            }

            tempPath = StorageUtils.getAppExternalDir() + "ringtone_slicer."
                    + StorageUtils.getFileExtension(filePath);
            f = new File(tempPath);
            if (f.exists()) {
                f.delete();
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // waveView is null before the first connection. Re-applying the theme picks up changes
        // made, for example, in Settings.
        if (waveView != null) {
            waveView.applyTheme();
        }
        adView.resume();
        // Low-profile mode is set again on every resume, since the system may have cleared it
        // while the screen was away.
        setLowProfileUi();
    }

    @Override
    public void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unhandled items return the base class's result. The three handled actions stop playback
        // first.
        boolean isProcessed = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.save_ringtone:
                if (mediaPlayerService.player.isPlaying()) {
                    mediaPlayerService.stopPlayback();
                }
                AnalyticsHub.getInstance().logEvent("Save", null);
                // Whether MP3 output is allowed is read from app settings and passed to the save
                // dialog along with the ad flag.
                boolean mp3Enabled = new AppSettings(PreferencesHelper.getInstance()).isMp3Enabled();
                SaveDialogFragment.newInstance(filePath, mp3Enabled, adPending)
                        .show(getFragmentManager(), SaveDialogFragment.class.getSimpleName());
                // The interstitial is shown over the save dialog only while ads are pending.
                if (adPending) {
                    showInterstitialAd();
                }
                break;
            case R.id.share_ringtone:
                if (mediaPlayerService.player.isPlaying()) {
                    mediaPlayerService.stopPlayback();
                }
                AnalyticsHub.getInstance().logEvent("Share", null);

                // The share dialog reports the chosen app back through onShareSelected.
                BaseDialogFragment fragment = ShareDialogFragment.newInstance("audio/*").withListener(this);
                fragment.show(getSupportFragmentManager(), fragment.getClass().getSimpleName());
                break;
            case R.id.settings:
                if (mediaPlayerService.player.isPlaying()) {
                    mediaPlayerService.stopPlayback();
                }
                AnalyticsHub.getInstance().logEvent("Settings", null);
                startActivity(new Intent(this, SettingsActivity.class));
                break;


            default:
                isProcessed = super.onOptionsItemSelected(item);
                break;
        }

        return isProcessed;
    }

    /**
     * Puts the screen back into ad mode: it loads a banner, clears proVersion and marks ads
     * pending.
     */
    @Override
    public void showError() {
        proVersion = false;
        adView.loadAd(new AdRequestBuilder().build());
        adPending = true;
    }

    /**
     * Hides the banner and the buy button. With full true, proVersion is false and ads stay
     * pending; with full false, proVersion is true and no ads are pending.
     */
    @Override
    public void setLoadingVisible(boolean full) {
        proVersion = !full;
        adView.setVisibility(View.GONE);
        buyProButton.setVisibility(View.GONE);
        adPending = full;
    }

    /**
     * Only clears the pending-ad flag. The argument is not used.
     */
    @Override
    public void setButtonsEnabled(boolean success) {
        adPending = false;
    }

    /**
     * Same effect as showError: load a banner, clear proVersion and mark ads pending.
     */
    @Override
    public void showLoading() {
        proVersion = false;
        adView.loadAd(new AdRequestBuilder().build());
        adPending = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_sound_edit, menu);
        return true;
    }

    @Override
    public void onShareSelected(String packageName) {
        // The share copy keeps the source file's extension, so it stays in the original format.
        // The send intent goes to the chosen app; it is built first and started only after the
        // copy is saved.
        final String fileExtension = StorageUtils.getFileExtension(filePath);
        final String shareFilePath = StorageUtils.getAppExternalDir() + "ringtone_slicer." + fileExtension;
        Uri uri = Uri.fromFile(new File(shareFilePath));
        final Intent intent = ShareUtils.createShareIntent("audio/*").setPackage(packageName);
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        final String wavPath = StorageUtils.getAppExternalDir() + "ringtone_slicer." + fileExtension;
        // The copy is written to the same path the URI points to. It is removed in onPause when
        // the activity finishes.
        new SaveSoundFileTask(SoundEditActivity.this, R.string.dialog_save_file_for_share,
                new SaveCallback() {
                    @Override
                    public void onSaveComplete(boolean success) {
                        if (success) {
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                    }
                }
        )
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filePath, wavPath);
    }

    @Override
    public boolean onLongClick(View v) {
        boolean isProcessed = true;

        switch (v.getId()) {
            case R.id.action_fx:
                ToastUtils.showShortToast(R.string.action_fx);
                break;
            case R.id.action_play_stop:
                if (mediaPlayerService.player.isPlaying()) {
                    ToastUtils.showShortToast(R.string.action_stop);
                } else {
                    ToastUtils.showShortToast(R.string.action_play);
                }
                break;
            case R.id.action_loop:
                ToastUtils.showShortToast(R.string.action_loop);
                break;
            case R.id.action_buy_pro:
                ToastUtils.showShortToast(R.string.action_buy_pro);
                break;
            default:
                isProcessed = false;
                break;
        }

        return isProcessed;
    }

    // FX dialog
    @Override
    public void onEffectsChanged(AudioEffectSettings settings) {
        // Only the reference is replaced. The new settings apply to the next save, share or
        // selection playback.
        effectsUtil = settings;

    }

    // Save dialog
    @Override
    public void onSaveRequested(final String saveFolder,
                           final String saveFileName,
                           String saveFormat,
                           int qualityIndex,
                           final int mediaType) {
        // Format and quality are written into the shared settings before the task starts, so the
        // save task sees them.
        effectsUtil.format = saveFormat;
        effectsUtil.qualityIndex = qualityIndex;

        new File(saveFolder).mkdirs();

        // The folder is joined to the name with no separator added, so saveFolder must end with
        // one. For example, "/x/" and "a.mp3" give "/x/a.mp3".
        final String savedPath = saveFolder + saveFileName;
        new SaveSoundFileTask(SoundEditActivity.this, R.string.dialog_save_file,
                new SaveCallback() {
                    @Override
                    public void onSaveComplete(boolean success) {
                        if (success) {
                            String path = saveFolder + saveFileName;
                            // For AMR-NB the written file is renamed without the last three
                            // characters of its name, so "clip.abc" becomes "clip.". Later steps
                            // use that new path.
                            if (effectsUtil.format.equalsIgnoreCase("AMR-NB")) {
                                File f = new File(savedPath);
                                path = saveFolder + saveFileName.substring(0, saveFileName.length() - 3);
                                f.renameTo(new File(path));
                            }

                            // The count is incremented before the threshold check, so the save
                            // that just finished is counted.
                            new AppSettings(PreferencesHelper.getInstance()).incrementSaveFilesNumber();

                            analytics.logEventName("4_save_finish");
                            // offer rating once enough files have been saved
                            if (adPolicy.settings.getSaveFilesNumber()
                                    >= (int) adPolicy.remoteConfig.getLong("saved_files_for_rate_us")) {
                                RateUsFlow flow = new RateUsFlow(new AppComponentProvider(), adPolicy,
                                        new SettingsFactory(prefs).createDefaultPrefs());
                                flow.configure(
                                        new PurchaseCallback() {
                                            @Override
                                            public void showDialog(RatingConfig config, RunnableTask onCancel,
                                                                   RunnableTask onAction) {
                                                DialogUtils.showConfirmDialog(SoundEditActivity.this, config,
                                                        onCancel, onAction);
                                            }
                                        },
                                        new FeedbackForm() {
                                            @Override
                                            public void openContactForm() {
                                                FeedbackSource form = null;
                                                // The contact form's receiver, subject and hint
                                                // depend on the proVersion flag set by the ad hooks.
                                                if (proVersion) {
                                                    form = new FeedbackConfig();
                                                } else {
                                                    form = new RegularFeedbackConfig();
                                                }

                                                FeedbackActivity.start(
                                                        SoundEditActivity.this,
                                                        form.getReceiver(),
                                                        form.getSubject(),
                                                        form.getHint()
                                                );
                                            }

                                            @Override
                                            public void openRatingPage() {
                                                MarketUtils.openAppStore(
                                                        SoundEditActivity.this,
                                                        getString(R.string.rate_us_toast, getString(R.string.app_name))
                                                );
                                            }
                                        }
                                );
                                flow.show();
                            }

                            // The media store entry and the toast use the final path, after any
                            // AMR-NB rename.
                            StorageUtils.addToMediaStore(new File(path), mediaType);
                            ToastUtils.showLongToast(getString(R.string.save_successful_toast, path.toLowerCase()));
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                    }
                }
        )
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filePath, savedPath);
    }
}
