/*
 * Robolectric tests of the analytics path: events raised by the file picker, numbered step names,
 * the marketing-ad check, timed events and the Firebase logger's naming rules. The picker tests
 * read what reached the test FirebaseAnalytics through its eventNames and eventParams lists, and
 * also the event list exposed by com.b.a.a.a_2.c(). The other tests drive CountingPrefs and
 * ImpressionChecker through the save counter of AppSettings, and use a local logger that records
 * each logged name and its attributes in two parallel lists.
 */
package com.torvibex.ringtoneslicer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.b.a.a.w;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.torvibex.core.analytics.impl.AnalyticsLogger;
import com.torvibex.core.analytics.impl.FirebaseLogger;
import com.torvibex.core.analytics.impl.TimedEventLogger;
import com.torvibex.core.util.PreferencesHelper;
import com.torvibex.core.util.TestEnvironment;
import com.torvibex.ringtoneslicer.settings.AppSettings;
import com.torvibex.ringtoneslicer.settings.CountingPrefs;
import com.torvibex.ringtoneslicer.settings.ImpressionChecker;
import com.torvibex.ringtoneslicer.ui.activity.FilePickActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private Application app;
    private AppSettings settings;
    /**
     * Parallel lists: entry i of loggedParams holds the attributes logged with entry i of logged.
     */
    private final List<String> logged = new ArrayList<>();
    private final List<Map<String, String>> loggedParams = new ArrayList<>();

    /** A logger that keeps what it is given. */
    private final TimedEventLogger logger = new TimedEventLogger() {
        @Override
        public void logEvent(String name, Map<String, String> attributes) {
            logged.add(name);
            loggedParams.add(attributes);
        }

        public void logException(String message, Exception ex) {}

        public void setUserProperty(String name, String value) {}

        public void log(String message) {}
    };

    @Before
    public void setUp() throws Exception {
        app = TestEnvironment.start();
        settings = new AppSettings(PreferencesHelper.getInstance());
    }

    @Test
    public void thePickersEventsReachBothAnalyticsOnceForEachSetOfParams() throws Exception {
        File folder = new File(app.getCacheDir(), "music");
        folder.mkdirs();
        new File(folder, "song.flac").createNewFile();
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(app);
        // Cleared so the frequency count below sees only events logged from here on.
        firebase.eventNames.clear();
        firebase.eventParams.clear();
        List<w.a_2> answers = com.b.a.a.a_2.c().a_5.b.events;

        // recreate() runs the picker's start a second time, so a count of exactly one shows the
        // format event is not repeated for the same parameters.
        Robolectric.buildActivity(FilePickActivity.class,
                new Intent(app, FilePickActivity.class).putExtra("startFolder", folder.getPath())).setup().recreate();
        // Waits so events logged after setup have time to reach both lists.
        Thread.sleep(300);

        assertEquals(1, Collections.frequency(firebase.eventNames, "filepick_file_formats"));
        // The folder's only file is a .flac, so the format parameter must be flac.
        assertEquals("flac", firebase.eventParams.get(firebase.eventNames.indexOf("filepick_file_formats")).getString("file_format"));
        int formats = 0;
        // Counts matching events by name and file_format in the second list, where the same single
        // occurrence is expected.
        for (w.a_2 answered : answers) {
            if (answered.d.equals("filepick_file_formats") && "flac".equals(answered.e.get("file_format"))) {
                formats++;
            }
        }
        assertEquals(1, formats);
    }

    @Test
    public void aPickedFileIsLoggedByItsExtensionNotItsPath() throws Exception {
        // The folder name holds an apostrophe and a space; the check below shows that only the
        // extension, mp3, is sent as pick_file.
        File folder = new File(app.getCacheDir(), "Jane's music");
        folder.mkdirs();
        new File(folder, "song.mp3").createNewFile();
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(app);
        FilePickActivity picker = Robolectric.buildActivity(FilePickActivity.class,
                new Intent(app, FilePickActivity.class).putExtra("startFolder", folder.getPath())).setup().get();

        ((ListView) picker.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        Thread.sleep(300);

        // lastIndexOf takes the newest pick event, since this test does not clear the lists.
        assertEquals("mp3", firebase.eventParams.get(firebase.eventNames.lastIndexOf("filepick_file_picked")).getString("pick_file"));
    }

    @Test
    public void numberedStepsAreLoggedOncePerSavedCountUpToTwenty() {
        // Step names carry the current save count: at save 1 the first call logs main_open_1 and
        // the repeat in the same count is dropped; save 2 logs main_open_2; the loop brings saves
        // to 21, past twenty, and nothing is logged; with null settings the bare name open is
        // logged.
        CountingPrefs steps = new CountingPrefs(logger, settings);
        settings.incrementSaveFilesNumber();
        steps.logEventName("open");
        steps.logEventName("open");
        settings.incrementSaveFilesNumber();
        steps.logEventName("open");
        for (int i = 2; i <= 20; i++) {
            settings.incrementSaveFilesNumber();
        }
        steps.logEventName("open");
        new CountingPrefs(logger, null).logEventName("open");

        assertEquals(List.of("main_open_1", "main_open_2", "open"), logged);
    }

    @Test
    public void aMarketingAdIsDueFromTheFirstSaveUntilItIsShown() {
        // isMet holds only while nothing is saved; the marketing ad becomes due after the first
        // save and stops being due once the marketing count equals the save count.
        ImpressionChecker checker = new ImpressionChecker(settings);
        assertTrue(checker.isMet());
        assertFalse(checker.isMarketingAdDue());

        settings.incrementSaveFilesNumber();
        assertFalse(checker.isMet());
        assertTrue(checker.isMarketingAdDue());

        settings.setMarketingAdFilesCount(settings.getSaveFilesNumber());
        assertFalse(checker.isMarketingAdDue());
    }

    @Test
    public void timedEventsAreLoggedWithTheirDurationsBucket() throws Exception {
        // Ending a timer that was never started logs nothing, as the single logged entry shows.
        logger.endTimedEvent("never_started");
        logger.startTimedEvent("load", Collections.singletonMap("file", "a.mp3"));
        // A 300 ms wait falls in the under-500 ms bucket, which is added as event_time next to the
        // start attributes.
        Thread.sleep(300);
        logger.endTimedEvent("load");

        assertEquals(List.of("load"), logged);
        assertEquals("< 500ms", loggedParams.get(0).get("event_time"));
        assertEquals("a.mp3", loggedParams.get(0).get("file"));
    }

    @Test
    public void firebaseNamesAndKeysAreLowercasedWithUnderscoresAndCut() {
        // Names are lowercased, spaces become underscores and the result is cut to 32 characters,
        // ending in the_s; the attribute key is lowercased with an underscore too, while its value
        // is kept as given.
        AnalyticsLogger firebaseLogger = new FirebaseLogger(app);
        firebaseLogger.logEvent("Rate Us Dialog Shown After The Second Save", Collections.singletonMap("Screen Name", "Sound Edit"));

        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(app);
        assertEquals("rate_us_dialog_shown_after_the_s", firebase.eventNames.get(firebase.eventNames.size() - 1));
        Bundle params = firebase.eventParams.get(firebase.eventParams.size() - 1);
        assertEquals("Sound Edit", params.getString("screen_name"));
    }
}
