/*
 * Drives the reminder feature end to end under Robolectric. Each test starts MainActivity, opens
 * the alarm list and the set-reminder form with real clicks, and checks what saving leaves behind:
 * the scheduled alarm, the toast, the list rows and the copied recording. An alarm is fired by
 * rebroadcasting the intent saved in its PendingIntent. A notification is tapped by building
 * ReminderPlayMusic from the last intent in its content intent. Reminder ids come from the
 * "myalarm" extra, and the tests expect the first saved reminder to get 100 and the next 101.
 */
package com.dorvodex.voicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvodex.voicerecorder.util.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

/**
 * Device.CaptureRange is installed as a shadow for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.CaptureRange.class)
public class ReminderTest {

    /**
     * JUnit makes a new instance for each test, so these fields are read again before every test
     * method.
     */
    Context app = RuntimeEnvironment.getApplication();
    /**
     * Folder where a saved reminder's recording is expected to be copied; several tests check
     * memo.mp3 here.
     */
    File reminders = Device.storage("Dorvodex/Reminder");
    AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    MainActivity main;

    @Before
    public void startTheApp() throws Exception {
        Device.newProcess();
        // Both 6000 ms recordings in SampleSoft are what the recording picker lists. A 6000 ms
        // length is what later shows as "00:06".
        Device.recording(Device.storage("SampleSoft"), "memo.mp3", 6000);
        Device.recording(Device.storage("SampleSoft"), "ReCording_1.mp3", 6000);
        // Makes the copy in the reminder folder playable, since ReminderPlayMusic plays the
        // reminder from this folder and not from SampleSoft.
        Device.playable(new File(reminders, "memo.mp3"), 6000);
        main = MainActivityTest.start();
    }

    Alarm openAlarmList() {
        // Device.next is given the screen that clicked and the expected class, and its result is
        // used as the newly opened screen.
        main.findViewById(R.id.reminder).performClick();
        return Device.next(main, Alarm.class);
    }

    SetVoiceAlarm openSetVoiceAlarm() {
        Alarm list = openAlarmList();
        // The add button sits in the list's action bar custom view under the id share.
        list.getActionBar().getCustomView().findViewById(R.id.share).performClick();
        return Device.next(list, SetVoiceAlarm.class);
    }

    /** Fills the form on 15/1/2027 at 9:05 and saves; a null recording or a 0 button is left out. */
    static void setReminder(SetVoiceAlarm screen, String recording, String info, int priority) {
        screen.findViewById(R.id.date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months start at 0, so (2027, 0, 15) is 15 January 2027, which the row shows as
        // "15/1/2027".
        date.updateDate(2027, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        screen.findViewById(R.id.watch).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 9 and 5 become the "9:05" seen in the row and the 9:05 trigger time checked against the
        // alarm.
        time.updateTime(9, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        if (recording != null) {
            screen.findViewById(R.id.rec).performClick();
            ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialist);
            // Picks the recording by its shown name. If the name is missing, indexOf gives -1.
            Device.clickItem(list, SettingAndPathTest.items(list).indexOf(recording));
        }
        ((EditText) screen.findViewById(R.id.reminfo)).setText(info);
        // priority is a view id, R.id.with or R.id.without. A value of 0 leaves both unclicked,
        // which the refusal test uses.
        if (priority != 0) {
            screen.findViewById(priority).performClick();
        }
        // Save is always clicked, so an incomplete form produces a refusal toast instead of being
        // skipped.
        screen.findViewById(R.id.save).performClick();
    }

    /** Sets a reminder for memo.mp3 and returns its alarm, the one with the newest id. */
    ScheduledAlarm remind(String info, int priority) {
        setReminder(openSetVoiceAlarm(), "memo.mp3", info, priority);
        // The scheduled alarms are scanned for the largest "myalarm" id instead of relying on list
        // order. After saves with ids 100 and 101 this returns the 101 alarm. It returns null if
        // nothing is scheduled.
        ScheduledAlarm newest = null;
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (newest == null || reminderId(alarm) > reminderId(newest)) {
                newest = alarm;
            }
        }
        return newest;
    }

    static int reminderId(ScheduledAlarm alarm) {
        // Reads the id from the intent stored in the alarm's PendingIntent, with -1 when the extra
        // is absent.
        return shadowOf(alarm.operation).getSavedIntent().getIntExtra("myalarm", -1);
    }

    void fire(ScheduledAlarm alarm) {
        // The alarm time is not reached; instead the same intent the alarm would deliver is sent
        // directly. Device.idle() follows so the assertions see the receiver's work.
        app.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        Device.idle();
    }

    @Test
    public void alarmListShowsTheEmptyTextThenOneRowPerReminder() {
        Alarm empty = openAlarmList();
        // With no reminders, the empty text in topPanel shows and the list is hidden.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.topPanel).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.list_item).getVisibility());

        remind("Call the bank", R.id.with);
        // A new list screen is opened after saving, so the rows are read after the reminder
        // exists.
        Alarm list = openAlarmList();
        assertEquals(View.GONE, list.findViewById(R.id.topPanel).getVisibility());
        ListView rows = (ListView) list.findViewById(R.id.list_item);
        assertEquals(1, rows.getAdapter().getCount());
        String row = ((TextView) rows.getAdapter().getView(0, null, rows)).getText().toString();
        // One row's text must hold the info, date, time and file name together.
        for (String part : new String[] {"Call the bank", "15/1/2027", "9:05", "memo.mp3"}) {
            assertTrue(row, row.contains(part));
        }
    }

    @Test
    public void saveCopiesTheRecordingSetsTheAlarmStoresTheRowAndOpensTheList() {
        SetVoiceAlarm screen = openSetVoiceAlarm();
        setReminder(screen, "memo.mp3", "Call the bank", R.id.with);
        assertTrue(new File(reminders, "memo.mp3").exists());
        // get(0) is valid because this is the only reminder saved so far.
        ScheduledAlarm alarm = shadowOf(alarms).getScheduledAlarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        Calendar when = Calendar.getInstance();
        when.set(2027, 0, 15, 9, 5, 0);
        // Calendar.set with seconds leaves the current milliseconds in place, so up to 999 ms of
        // difference is allowed. For example, a clock at .734 s puts the expected time 734 ms past
        // 9:05:00.
        assertTrue(Math.abs(alarm.triggerAtTime - when.getTimeInMillis()) < 1000);
        assertEquals(AlaramReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The first reminder gets id 100; the second save below gets 101.
        assertEquals(100, reminderId(alarm));
        assertEquals("Reminder Set", ShadowToast.getTextOfLatestToast());
        // After a successful save the form goes on to the Alarm list screen.
        assertEquals(Alarm.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        assertEquals(101, reminderId(remind("Water the plants", R.id.without)));
    }

    @Test
    public void saveRefusesAMissingRecordingInfoOrPriority() {
        // One valid reminder is saved first, so the counts of 1 below show that none of the three
        // refused saves added an alarm or a row.
        remind("Water the plants", R.id.without);
        setReminder(openSetVoiceAlarm(), null, "Call the bank", R.id.with);
        assertEquals("Select Recording", ShadowToast.getTextOfLatestToast());
        // Info made only of spaces counts as missing.
        setReminder(openSetVoiceAlarm(), "memo.mp3", "   ", R.id.with);
        assertEquals("Enter Reminder Info!!", ShadowToast.getTextOfLatestToast());
        setReminder(openSetVoiceAlarm(), "memo.mp3", "Call the bank", 0);
        assertEquals("Select Priority", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        ListView rows = (ListView) openAlarmList().findViewById(R.id.list_item);
        assertEquals(1, rows.getAdapter().getCount());

        File recordings = Device.storage("SampleSoft");
        // Deletes every recording and then the folder itself. The picker must then open with zero
        // rows rather than fail.
        for (File file : recordings.listFiles()) {
            file.delete();
        }
        recordings.delete();
        openSetVoiceAlarm().findViewById(R.id.rec).performClick();
        assertEquals(0, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialist)).getCount());
    }

    @Test
    public void firedAlarmPlaysWithPriorityNotifiesAndRemovesTheRow() {
        // With priority, firing takes audio focus and starts playback. Without priority, playback
        // stays stopped.
        ScheduledAlarm with = remind("Call the bank", R.id.with);
        ScheduledAlarm without = remind("Water the plants", R.id.without);
        fire(with);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, shadowOf(audio).getLastAudioFocusRequest().durationHint);
        assertTrue(ReminderPlayMusic.mediaPlayer.isPlaying());
        // The notification id is 100 for both firings, even though the second reminder's id is
        // 101, so the second notification replaces the first.
        Notification shown = shadowOf(notifications).getNotification(100);
        assertEquals("Call the bank", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The fired reminder's file name and text are stored under "ReminderName" and "Desc".
        PreferenceStore prefs = new PreferenceStore(app);
        assertEquals("memo.mp3", prefs.getString("ReminderName"));
        assertEquals("Call the bank", prefs.getString("Desc"));
        ListView rows = (ListView) openAlarmList().findViewById(R.id.list_item);
        // Firing removes that reminder's row: one of two remains, and after the second firing the
        // empty text shows again.
        assertEquals(1, rows.getAdapter().getCount());

        fire(without);
        assertFalse(ReminderPlayMusic.mediaPlayer.isPlaying());
        shown = shadowOf(notifications).getNotification(100);
        assertEquals("Water the plants", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(View.VISIBLE, openAlarmList().findViewById(R.id.topPanel).getVisibility());

        notifications.cancelAll();
        // An id with no stored reminder, 999, must post no notification at all.
        app.sendBroadcast(new Intent(app, AlaramReceiver.class).putExtra("myalarm", 999));
        Device.idle();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void bootSchedulesEveryStoredReminderAgain() {
        ScheduledAlarm first = remind("Call the bank", R.id.with);
        ScheduledAlarm second = remind("Water the plants", R.id.without);
        // Both alarms are cancelled so that every alarm counted below comes from the boot
        // broadcast.
        alarms.cancel(first.operation);
        alarms.cancel(second.operation);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Device.idle();
        List<ScheduledAlarm> again = shadowOf(alarms).getScheduledAlarms();
        assertEquals(2, again.size());
        for (ScheduledAlarm alarm : again) {
            // Both reminders share the 15/1/2027 9:05 time. Whole seconds are compared because
            // each save can carry different milliseconds.
            assertEquals(first.triggerAtTime / 1000, alarm.triggerAtTime / 1000);
        }
        // Sets are compared so the order of rescheduled alarms does not matter.
        assertEquals(Set.of(100, 101), Set.of(reminderId(again.get(0)), reminderId(again.get(1))));
    }

    /** Fires a reminder without priority and opens the screen its notification opens. */
    ActivityController<ReminderPlayMusic> openFromTheNotification() {
        // A reminder without priority is used, so playback starts only when the screen opens.
        fire(remind("Water the plants", R.id.without));
        return tapTheNotification();
    }

    ActivityController<ReminderPlayMusic> tapTheNotification() {
        // The last saved intent is the screen shown on top; any earlier ones sit below it.
        Intent[] intents = shadowOf(shadowOf(notifications).getNotification(100).contentIntent).getSavedIntents();
        return Robolectric.buildActivity(ReminderPlayMusic.class, intents[intents.length - 1]).setup();
    }

    @Test
    public void reminderPlaybackShowsItsTextAndTimesAndPausesAndResumes() throws Exception {
        ReminderPlayMusic screen = openFromTheNotification().get();
        assertEquals("Water the plants", ((TextView) screen.findViewById(R.id.textinfo)).getText().toString());
        // The 6000 ms file is shown as minutes and seconds, "00:06".
        assertEquals("00:06", ((TextView) screen.findViewById(R.id.totaldur)).getText().toString());
        assertTrue(ReminderPlayMusic.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.myvisualizer).getVisibility());
        Device.play(2000);
        // After 2000 ms of play, the running time reads "00:02".
        Device.awaitText((TextView) screen.findViewById(R.id.runningdur), "00:02");

        ImageView play = (ImageView) screen.findViewById(R.id.play);
        // Pausing stops the player and switches the icon to circle_play; a second click resumes.
        play.performClick();
        assertFalse(ReminderPlayMusic.mediaPlayer.isPlaying());
        assertEquals(R.drawable.circle_play, Device.image(play));
        play.performClick();
        assertTrue(ReminderPlayMusic.mediaPlayer.isPlaying());
        // Playing the remaining 4000 ms reaches the end of the 6000 ms file, after which the icon
        // shows circle_play again and appicon is visible.
        Device.play(4000);
        assertEquals(R.drawable.circle_play, Device.image(play));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.appicon).getVisibility());

        Visualizer first = screen.waveVisualizer;
        // Playing again after the end leaves the first Visualizer answering getEnabled with
        // IllegalStateException, which Visualizer throws once it is released.
        play.performClick();
        assertThrows(IllegalStateException.class, first::getEnabled);
        Device.play(6000);
    }

    @Test
    public void turningTheScreenReleasesThePlayerAndPlaysTheReminderAgain() throws Exception {
        // Threads are listed before the screen opens and after it plays, so seek ends up holding
        // only the loops this screen started.
        List<Thread> before = Device.loops(ReminderPlayMusic.class);
        ActivityController<ReminderPlayMusic> screen = openFromTheNotification();
        MediaPlayer first = ReminderPlayMusic.mediaPlayer;
        Device.play(1000);
        List<Thread> seek = Device.loops(ReminderPlayMusic.class);
        seek.removeAll(before);
        screen.recreate();
        // END is the shadow state of a released MediaPlayer, so recreation must have released the
        // first player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // The old loops must finish before the new player is checked.
        Device.awaitEnd(seek);
        assertTrue(ReminderPlayMusic.mediaPlayer.isPlaying());
        Device.play(6000);
    }

    @Test
    public void reminderWhoseFileCannotPlayNotifiesAndShowsFileNotFoundAndOkCloses() {
        File memo = new File(reminders, "memo.mp3");
        // Makes setDataSource throw for the reminder file's path, so playback fails after the
        // alarm fires.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse(memo.getPath())), new IOException("Unsupported"));
        // The notification is still posted with the reminder's text even though the file cannot
        // play.
        fire(remind("Feed the cat", R.id.with));
        Notification shown = shadowOf(notifications).getNotification(100);
        assertEquals("Feed the cat", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        tapTheNotification();
        assertEquals("File not Found", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textview1)).getText().toString());

        // With the file deleted and no intent at all, the screen shows the same dialog. OK
        // finishes the screen.
        memo.delete();
        ReminderPlayMusic screen = Robolectric.buildActivity(ReminderPlayMusic.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("File not Found", ((TextView) dialog.findViewById(R.id.textview1)).getText().toString());
        dialog.findViewById(R.id.ok).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void focusLossPausesDuckingLowersAndGainRestoresTheVolume() {
        ReminderPlayMusic screen = openFromTheNotification().get();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The listener given with the last focus request is called directly to simulate focus
        // changes.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        ShadowMediaPlayer player = shadowOf(ReminderPlayMusic.mediaPlayer);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // Ducking lowers the volume to 0.1, gaining focus back restores 1.0, and a full loss
        // pauses playback.
        assertEquals(0.1f, player.getLeftVolume(), 0.001f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1.0f, player.getLeftVolume(), 0.001f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(ReminderPlayMusic.mediaPlayer.isPlaying());
        ImageView play = (ImageView) screen.findViewById(R.id.play);
        assertEquals(R.drawable.circle_play, Device.image(play));
        play.performClick();
        // Resumes and plays the 6000 ms file to its end.
        Device.play(6000);
    }
}
