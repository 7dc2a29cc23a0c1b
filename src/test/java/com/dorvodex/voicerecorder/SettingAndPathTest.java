/*
 * Checks the settings and folder-choice screens through clicks, then starts MainActivity again and
 * records with it, reading the resulting shadow MediaRecorder to confirm the saved choices took
 * effect. The items helper reads list rows as strings, and clickFolder clicks a row by its name;
 * ReminderTest reuses items for the recording picker. Each test begins from Device.newProcess().
 */
package com.dorvodex.voicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingAndPathTest {

    @Before
    public void newProcess() throws Exception {
        Device.newProcess();
    }

    /**
     * Every adapter item is cast to String; an item of another type makes this throw
     * ClassCastException.
     */
    static List<String> items(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add((String) list.getAdapter().getItem(i));
        }
        return names;
    }

    static void clickFolder(ListView list, String name) {
        // A name that is not listed gives index -1.
        Device.clickItem(list, items(list).indexOf(name));
    }

    @Test
    public void settingChoicesAreSavedAndTheNextRecordingUsesThem() {
        MainActivity main = MainActivityTest.start();
        main.findViewById(R.id.share).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu()
                .performIdentifierAction(R.id.action_setting, 0);
        Setting setting = Device.next(main, Setting.class);
        // Each row opens an alert dialog, and choices[i] is the item clicked in that row's dialog.
        // With 1, 0, 0 the saved "audio" value is 1, and the next recording is expected to use
        // MPEG_4 at 44100 Hz and 128000 bit/s.
        int[] rows = {R.id.one, R.id.two, R.id.three};
        int[] choices = {1, 0, 0};
        for (int i = 0; i < rows.length; i++) {
            setting.findViewById(rows[i]).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choices[i]);
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(setting);
        assertEquals(1, prefs.getInt("audio", -1));

        ShadowMediaRecorder recorder = MainActivityTest.record(MainActivityTest.start());
        assertEquals(MediaRecorder.OutputFormat.MPEG_4, recorder.getOutputFormat());
        assertEquals(44100, recorder.getAudioSamplingRate());
        assertEquals(128000, recorder.getAudioEncodingBitRate());

        // The Setting screen's share button opens a store search rather than a share sheet.
        setting.getActionBar().getCustomView().findViewById(R.id.share).performClick();
        assertEquals("market://search?q=pub:SampleSoft", shadowOf(setting).getNextStartedActivity().getDataString());
    }

    @Test
    public void changePathBrowsesFoldersAndTheNextRecordingGoesThere() {
        // The folders are made before the app starts, so the browser can list them.
        Device.storage("Music/Calls").mkdirs();
        Device.storage("Notes").mkdirs();
        MainActivity main = MainActivityTest.start();
        main.findViewById(R.id.folder).performClick();
        ChangePath screen = Device.next(main, ChangePath.class);
        ListView list = screen.findViewById(R.id.listview);
        TextView chosen = screen.findViewById(R.id.save);

        screen.findViewById(R.id.external).performClick();
        // containsAll is used because other folders may exist at the storage root.
        assertTrue(items(list).containsAll(List.of("Music", "Notes", "SampleSoft")));
        clickFolder(list, "Music");
        assertEquals(List.of("Calls"), items(list));
        // The chosen path is shown relative to the storage root, so entering Music shows "/Music".
        assertEquals("/Music", chosen.getText().toString());
        // btn1 goes up one level, which brings Notes back into the list.
        screen.findViewById(R.id.btn1).performClick();
        assertTrue(items(list).contains("Notes"));
        clickFolder(list, "Notes");

        // Saving asks for confirmation. OK stores the full Notes path under "Path" and returns to
        // MainActivity.
        screen.findViewById(R.id.saveme).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.ok).performClick();
        assertEquals("Path changed", ShadowToast.getTextOfLatestToast());
        String notes = Device.storage("Notes").getPath();
        assertEquals(notes, PreferenceManager.getDefaultSharedPreferences(screen).getString("Path", null));
        assertEquals(MainActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        ShadowMediaRecorder recorder = MainActivityTest.record(MainActivityTest.start());
        // The next recording is named ReCording_1.mp3 inside the chosen Notes folder.
        assertEquals(new File(notes, "ReCording_1.mp3").getPath(), recorder.getOutputPath());
    }

    @Test
    public void shareIconStartsAChooserWithTheAppText() {
        MainActivity main = MainActivityTest.start();
        main.findViewById(R.id.folder).performClick();
        ChangePath screen = Device.next(main, ChangePath.class);
        screen.getActionBar().getCustomView().findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the ACTION_SEND intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Voice Recorder Mobile App", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Voice Recorder Mobile App for Android"));
    }
}
