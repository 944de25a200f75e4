package com.torvibex.core.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.torvibex.core.arch.App;
import com.torvibex.ringtoneslicer.MediaPlayerService;
import com.torvibex.ringtoneslicer.ui.activity.SoundEditActivity;
import com.torvibex.ringtoneslicer.util.BinaryInstaller;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The device the tests run the app on: a fresh process with mounted storage, the storage
 * permission granted, and the system binding the player service.
 */
public final class TestEnvironment extends AppContextHolder {

    /** The device's media store. */
    public static TestMediaStore mediaStore;

    /** The player service that the system binds the editor to. */
    public static MediaPlayerService playerService;

    /**
     * Robolectric keeps the app's classes across tests, so the statics that captured an earlier
     * test's application are pointed at this one, as a new process would have them.
     */
    public static Application start() throws Exception {
        appContext = App.getInstance();
        Field helper = PreferencesHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(appContext).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mediaStore = new TestMediaStore();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
        playerService = Robolectric.buildService(MediaPlayerService.class).create().get();
        Intent intent = new Intent(appContext, MediaPlayerService.class);
        shadowOf(appContext).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(appContext, MediaPlayerService.class), playerService.onBind(intent));
        return appContext;
    }

    /** Installs the audio tool, as the splash screen does. */
    public static void installTool() throws Exception {
        BinaryInstaller.install(null);
        awaitInstall();
    }

    /** Waits for the audio tool's install to finish. */
    public static void awaitInstall() throws Exception {
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !BinaryInstaller.isInstalling();
            }
        });
    }

    /** Makes an audio file with sox: "sox -n FILE ARGS...", e.g. "synth 10 sine 440". */
    public static File audio(String name, String... args) throws Exception {
        File file = new File(appContext.getCacheDir(), name);
        List<String> command = new ArrayList<>(Arrays.asList("sox", "-n", file.getPath()));
        command.addAll(Arrays.asList(args));
        assertTrue(new ProcessBuilder(command).inheritIO().start().waitFor() == 0);
        return file;
    }

    /** Opens the file in the editor, and waits for it to load. */
    public static SoundEditActivity openEditor(File file) throws Exception {
        return openEditor(new Intent(appContext, SoundEditActivity.class).putExtra("pathToFile", file.getPath()));
    }

    public static SoundEditActivity openEditor(Intent intent) throws Exception {
        return awaitLoad(Robolectric.buildActivity(SoundEditActivity.class, intent).setup().get());
    }

    /** Waits for the editor to load its file, or to close. */
    public static SoundEditActivity awaitLoad(final SoundEditActivity editor) throws Exception {
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return editor.isFinishing() || editor.waveView.loaded;
            }
        });
        return editor;
    }

    /** The length in seconds of an audio file, as sox reads it. */
    public static double seconds(File file) throws Exception {
        Process soxi = new ProcessBuilder("soxi", "-D", file.getPath()).start();
        String output = new String(soxi.getInputStream().readAllBytes()).trim();
        assertTrue(soxi.waitFor() == 0);
        return Double.parseDouble(output);
    }

    /** Runs the main looper until nothing is left to do now. */
    public static void idle() throws Exception {
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });
    }

    /** Runs the main looper and the app's background work until the condition holds. */
    public static void settle(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
