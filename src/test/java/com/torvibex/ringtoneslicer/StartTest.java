/*
 * Robolectric tests of what SplashActivity opens next. Each test calls TestEnvironment.start
 * itself and waits for the tool install. It then advances the main looper by 1.5 s so that delayed
 * work runs, and inspects the next started activity. With no intent, the splash opens
 * FilePickActivity on the last folder stored in AppSettings. With an ACTION_VIEW content URI, it
 * opens SoundEditActivity on the file path stored in that URI's MediaStore row.
 */
package com.torvibex.ringtoneslicer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.torvibex.ringtoneslicer.settings.AppSettings;
import com.torvibex.core.util.PreferencesHelper;
import com.torvibex.core.util.TestEnvironment;
import com.torvibex.ringtoneslicer.ui.activity.FilePickActivity;
import com.torvibex.ringtoneslicer.ui.activity.SoundEditActivity;
import com.torvibex.ringtoneslicer.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherInstallsTheToolAndOpensThePickerOnTheLastFolder() throws Exception {
        Application app = TestEnvironment.start();
        File folder = new File(app.getCacheDir(), "music");
        new File(folder, "sub").mkdirs();
        // Empty files are enough for the listing. Worked example: sub, c.wav, b.mp3, a.amr and
        // notes.txt should list as sub, a.amr, b.mp3, c.wav. The folder comes first, the audio
        // files are sorted by name, and the .txt file is left out.
        for (String name : new String[]{"c.wav", "b.mp3", "a.amr", "notes.txt"}) {
            new File(folder, name).createNewFile();
        }
        // The last folder must be stored before the splash starts, because that is when it is
        // read.
        new AppSettings(PreferencesHelper.getInstance()).setFileLastFolder(folder.getPath());

        Robolectric.buildActivity(SplashActivity.class).setup();
        TestEnvironment.awaitInstall();
        // The main looper is paused, so only idleFor advances its clock far enough to run work
        // posted with a delay of up to 1.5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // After the install, the bin file in the app's files folder must be executable.
        assertTrue(new File(app.getFilesDir(), "bin").canExecute());

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(FilePickActivity.class.getName(), next.getComponent().getClassName());
        FilePickActivity picker = Robolectric.buildActivity(FilePickActivity.class, next).setup().get();
        ListAdapter rows = ((ListView) picker.findViewById(android.R.id.list)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            names.add(((File) rows.getItem(i)).getName());
        }
        assertEquals(List.of("sub", "a.amr", "b.mp3", "c.wav"), names);
    }

    @Test
    public void aMediaAppsContentUriOpensItsFileInTheEditor() throws Exception {
        Application app = TestEnvironment.start();
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, "/sdcard/Music/song.mp3");
        // The MediaStore row holds only a DATA path. The splash is expected to resolve the content
        // URI to that path and pass it on as the pathToFile extra.
        Uri song = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);

        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, song)).setup();
        TestEnvironment.awaitInstall();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SoundEditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/sdcard/Music/song.mp3", next.getStringExtra("pathToFile"));
    }
}
