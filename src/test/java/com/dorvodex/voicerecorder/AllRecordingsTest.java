/*
 * Robolectric tests for the recordings list screen, opened by clicking the main screen's
 * all-recordings button. Each test starts from a reset process with four files in the SampleSoft
 * folder, three of them mp3s made playable for 4000 ms. The tests drive the list with taps and
 * long presses. They check the playback dialog, the files on disk, the started intents and the
 * rows in the media store.
 */
package com.dorvodex.voicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AllRecordingsTest {

    File folder = Device.storage("SampleSoft");
    AllRecordings screen;
    ListView list;

    @Before
    public void openFromTheMainScreen() throws Exception {
        Device.newProcess();
        // notes.txt is written so the listing can be seen to leave out non-mp3 files.
        for (String name : new String[] {"b.mp3", "ReCording_2.mp3", "a.mp3", "notes.txt"}) {
            Device.recording(folder, name, 4000);
        }
        MainActivity main = MainActivityTest.start();
        main.findViewById(R.id.allRecordings).performClick();
        screen = Device.next(main, AllRecordings.class);
        list = screen.findViewById(R.id.listview);
    }

    /**
     * Long-presses the row at position, then picks option from the alert dialog it shows. The
     * tests use 0 for share, 1 for ringtone, 2 for rename and 3 for delete.
     */
    void longPress(int position, int option) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
    }

    @Test
    public void listsTheMp3NamesSortedAboveTheFooterLogo() {
        // ReCording_2.mp3 comes first, as case-sensitive string order puts upper case before lower
        // case.
        assertEquals(List.of("ReCording_2.mp3", "a.mp3", "b.mp3"), SettingAndPathTest.items(list));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.footer_logo).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void tapPlaysInADialogThatPausesResumesAndResetsOnCompletion() throws Exception {
        Device.clickItem(list, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("a.mp3", ((TextView) dialog.findViewById(R.id.textview)).getText().toString());
        assertTrue(AllRecordings.mediaPlayer.isPlaying());
        SeekBar seek = dialog.findViewById(R.id.seekbar);
        // The seek bar's maximum arrives asynchronously. This waits up to about 3 s for it to
        // reach the 4000 ms duration.
        for (int i = 0; i < 100 && seek.getMax() != 4000; i++) {
            Thread.sleep(30);
        }
        assertEquals(4000, seek.getMax());

        ImageView button = dialog.findViewById(R.id.btn);
        button.performClick();
        assertFalse(AllRecordings.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play, shadowOf(button.getBackground()).getCreatedFromResId());
        button.performClick();
        assertTrue(AllRecordings.mediaPlayer.isPlaying());
        assertEquals(R.drawable.pause, shadowOf(button.getBackground()).getCreatedFromResId());

        // The seek thread sees the end and stops before the completion callback runs.
        ShadowSystemClock.advanceBy(Duration.ofMillis(4000));
        // Advancing the clock by the full 4000 ms moves the player's position to the end. The loop
        // then waits for the seek thread to report that position.
        for (int i = 0; i < 100 && seek.getProgress() < 4000; i++) {
            Thread.sleep(30);
        }
        // The extra pause lets the seek thread finish before idling the main looper runs the
        // completion callback. That callback resets the button and the progress.
        Thread.sleep(100);
        Device.idle();
        assertEquals(R.drawable.play, shadowOf(button.getBackground()).getCreatedFromResId());
        assertEquals(0, seek.getProgress());

        // Tapping another row must release the previous player, so its shadow state becomes END.
        // Device.play then lets the new player run its 4000 ms.
        MediaPlayer first = AllRecordings.mediaPlayer;
        Device.clickItem(list, 2);
        assertEquals(State.END, shadowOf(first).getState());
        Device.play(4000);
    }

    @Test
    public void aRecordingThatCannotBeOpenedIsNotPlayed() {
        // Opening a.mp3 now throws IOException, so the player made for the tap at position 1
        // cannot be prepared.
        ShadowMediaPlayer.addException(DataSource.toDataSource(screen,
                Uri.parse(new File(folder, "a.mp3").getPath())), new IOException("Unsupported"));
        Device.clickItem(list, 1);
        // No dialog is left showing and the static player is cleared.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(AllRecordings.mediaPlayer);
    }

    @Test
    public void longPressDeletesRenamesSharesAndSetsTheRingtone() {
        // Option 3 deletes b.mp3 from disk and from the list.
        longPress(2, 3);
        assertFalse(new File(folder, "b.mp3").exists());
        assertEquals(List.of("ReCording_2.mp3", "a.mp3"), SettingAndPathTest.items(list));

        // Option 2 opens a rename dialog filled with the name minus .mp3. Saving the new name
        // keeps the extension, and the list re-sorts.
        longPress(0, 2);
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.edittext);
        assertEquals("ReCording_2", name.getText().toString());
        name.setText("Zed");
        rename.findViewById(R.id.ok).performClick();
        assertTrue(new File(folder, "Zed.mp3").exists());
        assertEquals(List.of("Zed.mp3", "a.mp3"), SettingAndPathTest.items(list));
        // Renaming a.mp3 to the existing name Zed leaves the list unchanged.
        longPress(1, 2);
        rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edittext)).setText("Zed");
        rename.findViewById(R.id.ok).performClick();
        assertEquals(List.of("Zed.mp3", "a.mp3"), SettingAndPathTest.items(list));

        // Option 0 starts a chooser whose wrapped EXTRA_INTENT sends the file's Uri as audio.
        longPress(1, 0);
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("audio/*", share.getType());
        assertEquals(Uri.fromFile(new File(folder, "a.mp3")), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Registers the test media store before the ringtone option. That option inserts the file
        // there and points the default ringtone at the returned row Uri.
        Device.MediaStoreProvider media =
                Robolectric.setupContentProvider(Device.MediaStoreProvider.class, MediaStore.AUTHORITY);
        longPress(1, 1);
        assertEquals("Ringtone changed", ShadowToast.getTextOfLatestToast());
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE);
        // MediaStoreProvider numbers rows from 1, so the list index is the id minus 1: the first
        // insert gives id 1 and index 0.
        assertEquals(new File(folder, "a.mp3").getPath(),
                media.rows.get((int) ContentUris.parseId(ringtone) - 1).getAsString(MediaStore.MediaColumns.DATA));
    }

    @Test
    public void actionBarGoesBackAndSharesTheApp() {
        // Share starts a chooser, while back starts MainActivity and finishes this screen.
        screen.getActionBar().getCustomView().findViewById(R.id.share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
        screen.getActionBar().getCustomView().findViewById(R.id.back).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
