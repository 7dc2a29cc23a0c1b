package com.dorvodex.voicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the device's part in the tests: the file the microphone would have filled, its media
 * info, the visualizer's capture range, playback time passing; and taps as a user would.
 */
final class Device {

    /** The visualizer's capture range, which Robolectric's visualizer does not give. */
    @Implements(Visualizer.class)
    public static class CaptureRange extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            // The minimum of 128 and the maximum of 1024 samples per capture.
            return new int[] {128, 1024};
        }
    }

    /**
     * The microphone: prepare opens the output file, which fails in a missing folder, and stop
     * fails when nothing was captured into it.
     */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        @Implementation
        protected void prepare() {
            try {
                // Opening with "rw" creates the file, so prepare leaves an empty output file
                // behind. It throws when the folder does not exist.
                new RandomAccessFile(getOutputPath(), "rw").close();
            } catch (IOException e) {
                // prepare here declares no checked exception, so raise throws the IOException
                // unchecked.
                Device.<RuntimeException>raise(e);
            }
            super.prepare();
        }

        @Implementation
        protected void stop() {
            // A length of 0 means only prepare touched the file and the test wrote nothing into
            // it.
            if (new File(getOutputPath()).length() == 0) {
                throw new RuntimeException("stop failed.");
            }
            super.stop();
        }
    }

    /**
     * The cast to E is erased, so any checked exception passes through as if it were unchecked.
     */
    @SuppressWarnings("unchecked")
    static <E extends Exception> void raise(Exception e) throws E {
        throw (E) e;
    }

    /** The device's media store: keeps inserted rows, deletes them by path, holds audio. */
    public static class MediaStoreProvider extends ContentProvider {
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The id is the row count after the insert, so the third row gets id 3. A delete
            // shifts later rows, and then ids stop matching list positions.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Matches only args[0] against the DATA column and ignores the selection text. It
            // returns 1 even when several rows matched.
            return rows.removeIf(row -> args[0].equals(row.getAsString(MediaStore.MediaColumns.DATA))) ? 1 : 0;
        }

        @Override
        public String getType(Uri uri) {
            return "audio/mpeg";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // No queries are served, and callers get a null cursor.
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static File storage(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /** Writes a recording's file and makes it playable for durationMs. */
    static File recording(File folder, String name, int durationMs) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        // Three bytes make the file non-empty, which Microphone.stop requires. The duration comes
        // from the media info, not from the content.
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        playable(file, durationMs);
        return file;
    }

    static void playable(File file, int durationMs) {
        // The key must match the source the app opens, which is the same path parsed as a Uri.
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(file.getPath())),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets playback time pass: positions move on, then the players' callbacks run. */
    static void play(long ms) {
        // The clock moves first, then idle runs, so the callbacks see the advanced positions.
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        idle();
    }

    /** Waits for a background thread to show text on the view. */
    static void awaitText(TextView view, String text) throws InterruptedException {
        // Polls up to 100 times 30 ms, about 3 seconds, and idles each time so posted UI updates
        // are applied.
        for (int i = 0; i < 100 && !text.contentEquals(view.getText()); i++) {
            Thread.sleep(30);
            idle();
        }
        assertEquals(text, view.getText().toString());
    }

    static void clickItem(ListView list, int position) {
        // The position is passed as the id as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static int image(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The threads now running a loop of the screen's inner classes. */
    static List<Thread> loops(Class<?> screen) {
        List<Thread> loops = new ArrayList<>();
        // A thread counts while any frame of its stack is in a Screen$ inner class.
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            for (StackTraceElement frame : stack) {
                // The contains check keeps a thread listed once even when several of its frames
                // match.
                if (frame.getClassName().startsWith(screen.getName() + "$") && !loops.contains(thread)) {
                    loops.add(thread);
                }
            }
        });
        return loops;
    }

    static void awaitEnd(List<Thread> threads) throws InterruptedException {
        for (Thread thread : threads) {
            // Waits up to 3 seconds per thread and fails with the name of any thread still alive.
            thread.join(3000);
            assertFalse(thread.getName(), thread.isAlive());
        }
    }

    /** Starts the activity that the given one asked for, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Built with the started intent so its extras reach the new activity. setup runs it
        // through to resumed.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The app's statics as a new process has them; players fail on a wrong state as a device's do. */
    static void newProcess() throws Exception {
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // Statics outlive a test in the same JVM, so each is put back to its starting value.
        MainActivity.playing = false;
        ReminderPlayMusic.mediaPlayer = null;
        // Reflection ties this code to the field name focusState and the constant NoFocusNoDuck,
        // so renaming either breaks every test.
        Class<?> helper = Class.forName("com.dorvodex.voicerecorder.audio.AudioFocusHelper");
        java.lang.reflect.Field focus = helper.getDeclaredField("focusState");
        focus.setAccessible(true);
        focus.set(null, Enum.valueOf((Class) focus.getType(), "NoFocusNoDuck"));
    }
}
