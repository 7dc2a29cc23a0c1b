/*
 * Robolectric tests for the main screen, run with Device's visualizer and microphone shadows so
 * recording opens and checks a real output file. Each test resets the app's statics, builds the
 * activity and drives its buttons. Recording writes into the SampleSoft folder under the next
 * ReCording number. Stop opens a save dialog, and the tests follow its preview player, visualizer
 * and seek thread. The menu and shortcut buttons are checked for the screens they start, and start
 * is also used by AllRecordingsTest.
 */
package com.dorvodex.voicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.audiofx.Visualizer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dorvodex.voicerecorder.MoreInfo.MoreInfo;
import com.dorvodex.voicerecorder.User.User_Detail_Service;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/**
 * Microphone makes prepare fail in a missing folder and stop fail on an empty file; the
 * no-save-dialog test relies on both.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Device.CaptureRange.class, Device.Microphone.class})
public class MainActivityTest {

    File folder = Device.storage("SampleSoft");

    @Before
    public void newProcess() throws Exception {
        Device.newProcess();
    }

    // setup runs the whole create, start and resume sequence before the activity is returned.
    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // Returns the shadow of the recorder that the start click created. A failed prepare leaves
    // mediaRecorder null, so tests expecting failure click start directly instead.
    static ShadowMediaRecorder record(MainActivity activity) {
        activity.findViewById(R.id.start).performClick();
        return shadowOf(activity.mediaRecorder);
    }

    /** Records durationMs into the next ReCording file and stops: the save dialog shows. */
    Dialog recordAndStop(MainActivity activity, int durationMs) throws Exception {
        // Prepare has already created the output file empty. Writing content and a duration into
        // it before stop keeps stop from failing.
        String path = record(activity).getOutputPath();
        Device.recording(folder, new File(path).getName(), durationMs);
        activity.findViewById(R.id.stop).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void startShowsTitleTimerAndMakesTheFolder() {
        MainActivity activity = start();
        TextView title = activity.getActionBar().getCustomView().findViewById(R.id.title_text);
        assertEquals("Voice Recorder", title.getText().toString());
        assertEquals("00:00:00", ((Chronometer) activity.findViewById(R.id.text1)).getText().toString());
        assertTrue(folder.isDirectory());
    }

    @Test
    public void nextRecordingIsOnePastTheLargestNumber() throws Exception {
        // Only ReCording_N.mp3 names count. Numbers 3 and 12 give a largest of 12, so the next is
        // 13, while Other.mp3 and ReCording_40.txt are ignored.
        for (String name : new String[] {"ReCording_3.mp3", "ReCording_12.mp3", "Other.mp3", "ReCording_40.txt"}) {
            Device.recording(folder, name, 1000);
        }
        assertEquals(new File(folder, "ReCording_13.mp3").getPath(), record(start()).getOutputPath());
    }

    @Test
    public void userDetailServiceStartsWhenOnlineUntilStatusCodeIsOne() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // With no active network no service starts. The original network info is kept so the test
        // can go back online.
        shadowOf(manager).setActiveNetworkInfo(null);
        start();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        shadowOf(manager).setActiveNetworkInfo(online);
        start();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(User_Detail_Service.class.getName(), service.getComponent().getClassName());
        // Running the service stores Status code "1". After that a later start, even online,
        // starts no service.
        Robolectric.buildService(User_Detail_Service.class, service).create().startCommand(0, 1);
        assertEquals("1", app.getSharedPreferences("Status", 0).getString("code", null));
        start();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void recordUsesTheSettingsAndStopOpensTheSaveDialog() throws Exception {
        MainActivity activity = start();
        ShadowMediaRecorder recorder = record(activity);
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.DEFAULT, recorder.getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AAC, recorder.getAudioEncoder());
        assertEquals(64000, recorder.getAudioEncodingBitRate());
        assertEquals(16000, recorder.getAudioSamplingRate());
        assertEquals(new File(folder, "ReCording_1.mp3").getPath(), recorder.getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stop).getVisibility());
        // While recording, the stop button shows and the linearlayout group is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.linearlayout).getVisibility());

        // 125000 ms is 125 s, or 2 min 5 s, which the dialog's total shows as 02:05.
        Device.recording(folder, "ReCording_1.mp3", 125000);
        activity.findViewById(R.id.stop).performClick();
        assertEquals("Audio recorded successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.stop).getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("02:05", ((TextView) dialog.findViewById(R.id.totaldur)).getText().toString());
        // The name field starts as the file name minus .mp3.
        assertEquals("ReCording_1", ((EditText) dialog.findViewById(R.id.textinfo)).getText().toString());
    }

    @Test
    public void aRecordingThatCannotStartOrCapturesNothingGetsNoSaveDialog() {
        File gone = new File(folder, "Gone");
        // A saved Path to a folder that does not yet exist makes the microphone's prepare fail. No
        // recorder is kept and the idle buttons stay.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("Count", 1).putString("Path", gone.getPath()).commit();
        MainActivity activity = start();
        activity.findViewById(R.id.start).performClick();
        assertNull(activity.mediaRecorder);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearlayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.stop).getVisibility());

        // Once the folder exists, start succeeds, but stop with nothing captured fails. No save
        // dialog opens and the empty file is removed.
        gone.mkdirs();
        activity.findViewById(R.id.start).performClick();
        activity.findViewById(R.id.stop).performClick();
        assertNull(activity.mediaRecorder);
        assertEquals("Recording Not Saved", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(gone, "ReCording_1.mp3").exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearlayout).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void saveDialogSavesRefusesABlankNameAndDiscards() throws Exception {
        MainActivity activity = start();
        Dialog dialog = recordAndStop(activity, 3000);
        EditText name = dialog.findViewById(R.id.textinfo);
        // A name of only spaces is refused. The dialog stays open and the recording keeps its
        // ReCording name.
        name.setText("  ");
        dialog.findViewById(R.id.save).performClick();
        assertEquals("Enter Recording Name", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(new File(folder, "ReCording_1.mp3").exists());
        name.setText("Meeting");
        // The preview plays first, so saving must also release the player and the visualizer.
        dialog.findViewById(R.id.play).performClick();
        MediaPlayer preview = activity.mediaPlayer;
        Visualizer wave = activity.visualizer;
        dialog.findViewById(R.id.save).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(new File(folder, "Meeting.mp3").exists());
        assertFalse(new File(folder, "ReCording_1.mp3").exists());
        assertEquals(State.END, shadowOf(preview).getState());
        // A released visualizer throws IllegalStateException from getEnabled, which proves it was
        // released.
        assertThrows(IllegalStateException.class, wave::getEnabled);

        // A second recording saved under the taken name Meeting is refused. It stays as
        // ReCording_2.mp3 until Discard deletes it and releases its player.
        dialog = recordAndStop(activity, 3000);
        ((EditText) dialog.findViewById(R.id.textinfo)).setText("Meeting");
        dialog.findViewById(R.id.save).performClick();
        assertEquals("Recording Not Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(new File(folder, "ReCording_2.mp3").exists());
        preview = activity.mediaPlayer;
        dialog.findViewById(R.id.discard).performClick();
        assertFalse(new File(folder, "ReCording_2.mp3").exists());
        assertEquals(State.END, shadowOf(preview).getState());

        dialog = recordAndStop(activity, 3000);
        // These are the threads running MainActivity inner-class loops before play. What is new
        // after play and pause is the preview's seek thread.
        List<Thread> before = Device.loops(MainActivity.class);
        dialog.findViewById(R.id.play).performClick();
        Device.play(1000);
        dialog.findViewById(R.id.play).performClick();
        List<Thread> seek = Device.loops(MainActivity.class);
        seek.removeAll(before);
        preview = activity.mediaPlayer;
        // Cancelling deletes the unsaved file and releases the player. The seek thread must then
        // end within 3 s.
        dialog.cancel();
        Device.idle();
        assertFalse(new File(folder, "ReCording_3.mp3").exists());
        assertEquals(State.END, shadowOf(preview).getState());
        Device.awaitEnd(seek);
    }

    @Test
    public void saveDialogPlaysThePreviewWithItsRunningTimeAndPauses() throws Exception {
        MainActivity activity = start();
        Dialog dialog = recordAndStop(activity, 5000);
        ImageView play = dialog.findViewById(R.id.play);
        MediaPlayer shown = activity.mediaPlayer;
        // The player made for the dialog's total duration is released, and a new one plays.
        play.performClick();
        assertEquals(State.END, shadowOf(shown).getState());
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.myvisualizer).getVisibility());
        assertTrue(activity.visualizer.getEnabled());
        assertEquals(View.GONE, dialog.findViewById(R.id.appicon).getVisibility());
        assertEquals(R.drawable.circle_pause, Device.image(play));
        Device.play(2000);
        // Two seconds of clock time shows as 00:02 once the background thread posts it.
        Device.awaitText(dialog.findViewById(R.id.runningdur), "00:02");

        play.performClick();
        assertFalse(activity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.circle_play, Device.image(play));
        play.performClick();
        assertTrue(activity.mediaPlayer.isPlaying());
        // The remaining 3000 ms of the 5000 ms recording ends playback. The app icon returns and
        // the button shows play again.
        Device.play(3000);
        assertFalse(activity.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.appicon).getVisibility());
        assertEquals(R.drawable.circle_play, Device.image(play));

        // Playing after completion creates a new visualizer and releases the previous one.
        Visualizer first = activity.visualizer;
        play.performClick();
        assertThrows(IllegalStateException.class, first::getEnabled);
        assertTrue(activity.mediaPlayer.isPlaying());
        Device.play(5000);
    }

    @Test
    public void menuItemsOpenTheirScreensAndTheStorePage() {
        MainActivity activity = start();
        activity.getActionBar().getCustomView().findViewById(R.id.share).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Each of these three items starts its screen. The More info screen is then built to check
        // what it shows, and More apps opens the store search.
        int[] items = {R.id.action_setting, R.id.action_path, R.id.setVoice};
        Class<?>[] screens = {Setting.class, ChangePath.class, Alarm.class};
        for (int i = 0; i < items.length; i++) {
            popup.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        popup.getMenu().performIdentifierAction(R.id.moreinfo, 0);
        MoreInfo moreInfo = Device.next(activity, MoreInfo.class);
        // The first child of the content view holds the shown text.
        TextView shown = (TextView) ((ViewGroup) moreInfo.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Voice Recorder", shown.getText().toString());

        popup.getMenu().performIdentifierAction(R.id.moreapps, 0);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://search?q=pub:SampleSoft", store.getDataString());
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline, More apps starts nothing and shows a toast instead.
        shadowOf(manager).setActiveNetworkInfo(null);
        popup.getMenu().performIdentifierAction(R.id.moreapps, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Internet Not Available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shortcutsOpenChangePathAlarmsAndAllRecordings() {
        MainActivity activity = start();
        // Each shortcut starts its screen, and the intents are read back in click order.
        int[] buttons = {R.id.folder, R.id.reminder, R.id.allRecordings};
        Class<?>[] screens = {ChangePath.class, Alarm.class, AllRecordings.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
