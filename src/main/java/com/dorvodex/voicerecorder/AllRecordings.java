/*
 * Lists the .mp3 files in the recordings folder in a sorted list, plays a tapped file in a dialog
 * with a seek bar, and offers share, set-as-ringtone, rename and delete on a long press. When the
 * stored account type is "0" and a shared interstitial is loaded, that ad is shown before playback
 * starts. The banner ad replaces the footer logo only once it loads. recordingNames is the
 * adapter's backing list, so adapter changes alter it directly. selectedFileName is set when a
 * dialog opens and read later by its handlers. The static mediaPlayer is released and replaced on
 * every playback.
 */
package com.dorvodex.voicerecorder;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dorvodex.voicerecorder.util.AdHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class AllRecordings extends Activity {

    /**
     * Holds bare file names, not paths, and is the list the adapter displays, so adapter.clear and
     * adapter.remove change it too.
     */
    ArrayList recordingNames = new ArrayList();
    boolean folderCreated = true;
    int savedPosition = 0;
    int selectedIndex = 0;
    /**
     * Static, so one player is shared by every instance of this activity; playRecording releases
     * the old one before assigning a new one.
     */
    static MediaPlayer mediaPlayer;
    static Uri playUri;
    AdView adView;
    /**
     * adRequest loads the banner, while nextAdRequest is reused each time the interstitial is
     * reloaded after it closes.
     */
    public static AdRequest adRequest,nextAdRequest;
    ImageView playButton;
    SeekBar seekBar;
    TextView nowPlayingText;
    ImageView footerLogo;
    String accountType;
    /**
     * folderPath is copied from MainActivity.recordingsPath in onCreate; selectedFileName is
     * written by showOptionsDialog and playRecording and read by the delete, share, rename and
     * ringtone actions.
     */
    String folderPath, selectedFileName;
    ListView listView;
    /**
     * Kept so the rename handler can list the folder again.
     */
    File recordingsDir;
    ArrayAdapter adapter;
    String lastName = "";
    // Variables for Action bar
    ActionBar actionBar;
    LayoutInflater inflater;
    private View customActionView;
    TextView titleText;
    ImageView backButton, shareButton;


    /**
     * ****************************************************************************
     * ON CREATE METHOD
     * *******************************************************************************
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_recordings);
        setupActionBar("All Recording");

        footerLogo = (ImageView) findViewById(R.id.footer_logo);


        /*** Checking if the ad is loaded or not. If loaded then show the add else show logo.*/
        adView = (AdView) findViewById(R.id.adView);
        // The banner stays hidden until onAdLoaded, so no empty ad space shows while the request
        // is pending or after it fails.
        adView.setVisibility(View.GONE);
        adRequest = new AdRequest.Builder().build();
        nextAdRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                /*** Ad is loaded. Setting visibility of the ad.*/
                footerLogo.setVisibility(View.GONE);
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                footerLogo.setVisibility(View.VISIBLE);
                adView.setVisibility(View.GONE);
            }

        });


        listView = (ListView) findViewById(R.id.listview);

        /***********************reading all mp3 file from sd card ****************************/

        folderPath = MainActivity.recordingsPath;

        recordingsDir = new File(folderPath);

        // If the folder is missing, nothing is listed and the list starts empty.
        if (recordingsDir.exists()) {
            // listFiles gives no set order, which is why the names are sorted afterwards; the
            // ".mp3" match is case-sensitive, so "A.MP3" is not listed.
            for (File f : recordingsDir.listFiles()) {
                if (f.getName().endsWith(".mp3")) {
                    recordingNames.add(f.getName());
                }
            }
        } else {
            File f = new File(folderPath + File.separator + "Recordings");
            if (!f.exists()) {
                folderCreated = f.mkdir();
            }
        }
        /***********************sort the recording files *******************************************/
        Collections.sort(recordingNames);



        /**************Adapter and adapter view **************************************************/
        adapter = new ArrayAdapter(getApplicationContext(), R.layout.listlayout, R.id.lisText, recordingNames);

        // ArrayAdapter keeps the given list itself rather than a copy, so later adapter edits and
        // direct edits to recordingNames act on the same data.
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {


                // The account type is read again on every tap, so a changed preference applies
                // without restarting the activity.
                SharedPreferences preferences = getApplicationContext().getSharedPreferences("CheckAccount", 0);
                accountType = preferences.getString("account_type", "0");
                // Only type "0" with a loaded interstitial delays playback until the ad closes;
                // every other case plays at once.
                if (accountType.equalsIgnoreCase("0")) {

                    if (com.dorvodex.voicerecorder.MoreInfo.AdManager.interstitialAd.isLoaded()) {
                        showInterstitialAd(getApplicationContext());

                        // This replaces the listener that showInterstitialAd just set, so closing
                        // the ad starts playback of item i and, as that listener did, loads the next.
                        com.dorvodex.voicerecorder.MoreInfo.AdManager.interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                com.dorvodex.voicerecorder.MoreInfo.AdManager.interstitialAd.loadAd(nextAdRequest);
                                playRecording(i);
                            }
                        });
                    } else {
                        playRecording(i);
                    }
                } else {
                    playRecording(i);
                }

            }
        });
/* Long Press on item menu*/
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {

                showOptionsDialog(i);
                // Returning true consumes the long press, so no item click, and no playback,
                // follows it.
                return true;
            }
        });
    }


    /**
     * Shows the shared interstitial unless the account type is "1" and arms a listener that
     * reloads it with nextAdRequest on close. Any exception is swallowed, so a failure just means
     * no ad is shown. Callers may replace the listener afterwards, as the item click handler does.
     */
    private void showInterstitialAd(Context context) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("CheckAccount", 0);
            if (!preferences.getString("account_type", "0").equalsIgnoreCase("1")) {
                if (com.dorvodex.voicerecorder.MoreInfo.AdManager.interstitialAd.isLoaded()) {
                    com.dorvodex.voicerecorder.MoreInfo.AdManager.interstitialAd.show();
                    com.dorvodex.voicerecorder.MoreInfo.AdManager.interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            com.dorvodex.voicerecorder.MoreInfo.AdManager.interstitialAd.loadAd(nextAdRequest);
                        }
                    });
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * Hides the default title and home icon and shows a custom bar built from
     * custom_action_layout1, with a title, a back button and a share button.
     */
    private void setupActionBar(String title) {
        actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        inflater = LayoutInflater.from(this);
        customActionView = inflater.inflate(R.layout.custom_action_layout1, null);
        titleText = (TextView) customActionView.findViewById(R.id.title_text);
        backButton = (ImageView) customActionView.findViewById(R.id.back);
        shareButton = (ImageView) customActionView.findViewById(R.id.share);

        titleText.setText(title);

        actionBar.setCustomView(customActionView);
        actionBar.setDisplayShowCustomEnabled(true);

        /*** Going back to the home page.*/
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AllRecordings.this,MainActivity.class);
                // CLEAR_TOP removes the activities above an existing MainActivity, and finish()
                // then drops this screen as well.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdHelper.shareApp(AllRecordings.this);
            }
        });
    }

    /**
     * *********************************************************************************************
     * set as ringtone function
     */

    public void setAsRingtone() {
        // Works on selectedFileName, so showOptionsDialog must have set it first.
        File file = new File(folderPath, selectedFileName);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, selectedFileName);
        // Chooses the internal or external audio table from the file's path.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        // Insert it into the database
        getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
        Uri newUri = getContentResolver().insert(uri, values);

        try {
            // Any exception while setting the ringtone is swallowed, so the toast appears only on
            // success.
            RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE, newUri);
            Toast.makeText(getApplicationContext(), "Ringtone changed", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }

    }

    /**
     * ****************************************************************************************
     * shwoing the Listview Options
     */

    public void showOptionsDialog(final int i) {
        // The click handler matches these labels by exact text, so renaming a label requires
        // changing the matching equals check too.
        final String[] items = {"Share...", "Set as ringtone...", "Rename...", "Delete"};
        AlertDialog.Builder builder = new AlertDialog.Builder(AllRecordings.this);
        // Stored in the field because the click handler runs later and the ringtone and rename
        // helpers read it from there.
        selectedFileName = (String) recordingNames.get(i);
        builder.setTitle(selectedFileName)
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        if (items[which].equals("Delete")) {

                            /**
                             * ************************deleting a file************************************
                             */
                            File f = new File(folderPath, selectedFileName);
                            // A file that could not be removed stays listed, with no toast.
                            if (f.delete()) {
                                Toast.makeText(getApplicationContext(), "File deleted", Toast.LENGTH_SHORT).show();
                                // Removes the name from recordingNames and refreshes the list in
                                // one step.
                                adapter.remove(selectedFileName);
                            }

                        }
                        if (items[which].equals("Rename...")) {
                            showRenameDialog(selectedFileName, folderPath, AllRecordings.this);
                        }

                        if (items[which].equals("Set as ringtone...")) {
                            setAsRingtone();
                        }
                        if (items[which].equals("Share...")) {

                            File file = new File(folderPath, selectedFileName);
                            Log.d("ZZZZ", folderPath + " " + selectedFileName);
                            Uri uri = Uri.fromFile(file);
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("audio/*");
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            Intent chooser = Intent.createChooser(intent, "Share via...");
                            startActivity(chooser);
                        }

                    }
                });
        builder.create().show();
    }

    /**
     * **********************************************************************************************
     * showing the rename dialog
     */
    public void showRenameDialog(final String filename, final String path, Context context) {
        // Builds a title-less dialog prefilled with the current name. OK renames the file inside
        // path, then rebuilds the list from recordingsDir; Cancel only dismisses.
        final Dialog renameDialog = new Dialog(context);
        renameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        renameDialog.setContentView(R.layout.renamefile);
        TextView heading = (TextView) renameDialog.findViewById(R.id.textview1);
        TextView message = (TextView) renameDialog.findViewById(R.id.textview2);
        final EditText editText = (EditText) renameDialog.findViewById(R.id.edittext);
        Button ok = (Button) renameDialog.findViewById(R.id.ok);
        Button cancel = (Button) renameDialog.findViewById(R.id.cancel);

        heading.setText("Rename");
        message.setText("Enter file name:");
        /***********************getting old file name *******************************/
        try {
            // Prefills the whole name up to the first ".". For example, "Rec_01.mp3" gives
            // "Rec_01", and "myRec.mp3" gives "myRec".
            String filenameBeforeExtesion = filename.substring(0, filename.indexOf("."));
            editText.setText(filenameBeforeExtesion);
        } catch (Exception e) {
            // Reached only for a name with no ".", where this substring throws as well. indexOf
            // of the first character is 0, so this takes everything before the first ".".
            String filenameBeforeExtesion = filename.substring(filename.indexOf(filename.charAt(0)), filename.indexOf("."));
            editText.setText(filenameBeforeExtesion);
        }

        /*********************** showing the dilog *****************************************/
        renameDialog.show();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                renameDialog.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The typed text always gets ".mp3" appended, so "Talk" becomes "Talk.mp3" and an
                // empty field gives ".mp3", which still matches the list filter.
                final String newFileName = editText.getText().toString()+ ".mp3";

                File currentFile = new File(path, filename);
                File newFile = new File(path, newFileName);
                // A name already held by a file is not taken, so no recording is overwritten.
                if (!newFile.exists())
                    currentFile.renameTo(newFile);

                // The list is rebuilt whether or not the rename happened, because the result of
                // renameTo is not checked.
                if (adapter != null) {
                    // Empties recordingNames through the shared list. The list is then refilled
                    // with the .mp3 names in recordingsDir, sorted, as in onCreate.
                    adapter.clear();
                    for (File f : recordingsDir.listFiles()) {
                        if (f.getName().endsWith(".mp3")) {
                            recordingNames.add(f.getName());
                        }
                    }
                    Collections.sort(recordingNames);
                    adapter.notifyDataSetChanged();
                }


                // The dialog closes even when the name was taken and nothing changed.
                renameDialog.dismiss();

            }
        });
    }

    /**
     * ************************************************************************************
     * keeping the seekbar in step with playback
     */

    public void startSeekUpdates() {
        // Moving Seekbar thread
        new Thread() {
            @Override
            public void run() {

                // Polls without pausing on its own thread, and stops once the current position
                // reaches the duration, or when the player throws because it was released.
                int mCurrentPosition = 0;
                // The duration is read once, when the thread starts; the mediaPlayer and seekBar
                // fields are read again on every pass, so once another recording starts, this loop
                // follows the new player and bar.
                int total = mediaPlayer.getDuration();

                // Sets the bar's range to milliseconds, so progress values match player positions
                // directly; for a 90 s file the maximum is 90000.
                seekBar.setMax(total);

                while (mCurrentPosition < total) {
                    try {
                        mCurrentPosition = mediaPlayer.getCurrentPosition();
                        seekBar.setProgress(mCurrentPosition);

                    } catch (Exception e) {
                        break;
                    }
                }
            }
        }.start();


        // Seek to the chosen position when the user releases the seekbar

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reads the activity's seekBar field rather than the callback parameter; both
                // refer to the same bar while one playback dialog is open.
                mediaPlayer.seekTo(AllRecordings.this.seekBar.getProgress());
            }
        });
    }

    /**
     * Opens a playback dialog for item i, replaces the static player with one for that file,
     * starts it and begins seek-bar updates. The dialog's play button toggles pause and resume.
     * Completion resets the button and bar, and cancelling the dialog stops playback.
     */
    public void playRecording(final int i) {

        final Dialog mediaAlert = new Dialog(AllRecordings.this, R.style.dialogTheme);
        // Makes the dialog span the screen width with height fitted to its content.
        mediaAlert.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        mediaAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mediaAlert.setContentView(R.layout.dilogcustomlayout);
        seekBar = (SeekBar) mediaAlert.findViewById(R.id.seekbar);
        nowPlayingText = (TextView) mediaAlert.findViewById(R.id.textview);
        playButton = (ImageView) mediaAlert.findViewById(R.id.btn);

        // Also updates selectedFileName, which the options dialog reads too.
        selectedFileName = (String) recordingNames.get(i);
        nowPlayingText.setText(selectedFileName);
        playButton.setBackgroundResource(R.drawable.pause);
        mediaAlert.show();

        // Builds a bare path such as "<folder>/Rec_01.mp3" rather than a content Uri.
        playUri = Uri.parse(folderPath + "/" + selectedFileName);

        // The old player is stopped while it is playing, and released in any case, before the
        // static field is replaced.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.release();
        }

        // MediaPlayer.create prepares synchronously and returns null when the file cannot be
        // opened; then the dialog closes again.
        mediaPlayer = MediaPlayer.create(getApplicationContext(), playUri);
        if (mediaPlayer == null) {
            mediaAlert.dismiss();
            return;
        }
        mediaPlayer.start();

        // Must run after the player is created and the seekBar field is set, since the thread
        // reads both at once.
        startSeekUpdates();


        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The icon shows the action available next: pause while playing, play while
                // paused.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playButton.setBackgroundResource(R.drawable.play);
                } else {
                    mediaPlayer.start();
                    playButton.setBackgroundResource(R.drawable.pause);
                }
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // The parameter shadows the field; only the button and the bar are reset, and the
                // player stays ready to start again.
                playButton.setBackgroundResource(R.drawable.play);
                seekBar.setProgress(0);
            }
        });

        mediaAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

                // Stops but does not release the player; the next playRecording call releases it
                // before creating a new one.
                mediaPlayer.stop();

            }
        });
    }
}
