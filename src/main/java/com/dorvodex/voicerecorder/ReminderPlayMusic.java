package com.dorvodex.voicerecorder;

import android.app.ActionBar;
import android.app.Dialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dorvodex.voicerecorder.alarms.AlarmStore;
import com.dorvodex.voicerecorder.audio.AudioFocusHelper;
import com.dorvodex.voicerecorder.database.AlarmDatabase;
import com.dorvodex.voicerecorder.util.AdHelper;
import com.dorvodex.voicerecorder.util.PreferenceStore;

import java.io.File;
import java.util.ArrayList;

/**
 * Plays the reminder file named by the "PathRem" and "ReminderName" preferences, showing a seek
 * bar, elapsed and total time, and a live waveform.
 */
public class ReminderPlayMusic extends SherlockActivity implements View.OnClickListener {

	// Playback MediaPlayer
	public static MediaPlayer	mediaPlayer;
	
	// Views
	ImageView				footerLogo;
	AdView					adView;
	public static ImageView	playButton;
	public static ImageView	appIcon;
	
	static Boolean			isPlaying;
	/**
	 * Set false on pause and on completion, and true on resume and at each start.
	 */
	public static Boolean	isResumed  = true;
	
	// Ads Related
	public static AdRequest	adRequest;
	
	SeekBar					seekBar;
	TextView				infoText;
	TextView				totalDuration;
	public static TextView	runningDuration;
	VisualizerView			waveView;
	
	PreferenceStore			reminderPrefs;
	AlarmStore				alarmStore;
	PlaybackHelper			playbackTracker;
	AlarmDatabase			alarmDatabase;
	
	// Audio waveform capture
	Visualizer				waveVisualizer;
	
	/*
	 * Action bar objects
	 */
	LayoutInflater			inflater;
	private View			actionView;
	TextView				titleText;
	ImageView				backButton;
	ImageView				shareButton;
	ActionBar				actionBar;
	
	AudioFocusHelper		audioHelper;
	
	/**
	 * List mp3 files present at location specified
	 * @param path - folder path
	 * @return     - List containing .mp3 file name
	 */
	private ArrayList listMp3Files(String path) {

		File root = new File(path);
		ArrayList list = new ArrayList();

		// The match is case-sensitive and checks the file name only. Only the folder's own entries
		// are scanned, not its subfolders.
		listAll(root, list, ".mp3");

		return list;
	}

	/**
	 * Adds the names of the files in root that end with ext
	 * @param root - file object
	 * @param list - referring list
	 * @param ext  - file extension to search
	 */
	private void listAll(File root, ArrayList list, String ext) {

		// listFiles() returns null for a missing folder. The caller checks exists() first, and &&
		// skips this listing when that check fails.
		File[] files = root.listFiles();

		for (File f : files) {
			if (f.getName().endsWith(ext)) {
				list.add(f.getName());
			}
		}
	}
	/**
	 * Sets custom ActionBar
	 */
	private void setupActionBar(String textTitle) {

		actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		// Getting inflater
		inflater = LayoutInflater.from(this);

		// Inflate custom layout with actionbar
		actionView  = inflater.inflate(R.layout.custom_action_layout1, null);
		titleText   = (TextView)actionView.findViewById(R.id.title_text);
		backButton  = (ImageView)actionView.findViewById(R.id.back);
		shareButton = (ImageView)actionView.findViewById(R.id.share);
		titleText.setText(textTitle);
		actionBar.setCustomView(actionView);
		actionBar.setDisplayShowCustomEnabled(true);

		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AdHelper.shareApp(ReminderPlayMusic.this);
			}
		});
	}

	/**
	 * Checks that the reminder file is present
	 * @return 0 --> File not available
	 */
	private int reminderFileExists(){

		// Returns 1 only when the folder exists and holds a .mp3 whose name equals ReminderName
		// exactly.
		File file     = new File(reminderPrefs.getString("PathRem"));
		
		if(file.exists() && listMp3Files(reminderPrefs.getString("PathRem")).contains(reminderPrefs.getString("ReminderName"))){
			return 1;
		}
		else
			return 0;
	}
	/**
	 * Start playback
	 */
	private void startPlayback() {
		
		infoText.setText(reminderPrefs.getString("Desc"));

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// The static player is reused while it is non-null, so a replay after completion plays the
		// same prepared file. onDestroy releases and clears it, so a new screen builds its own.
		if (mediaPlayer == null)
			mediaPlayer = MediaPlayer.create(ReminderPlayMusic.this, Uri.parse(reminderPrefs.getString("PathRem") + File.separator + reminderPrefs.getString("ReminderName")));
		// A file that is there but cannot be opened is reported as the missing file is.
		if (mediaPlayer == null) {
			showMissingFileDialog();
			return;
		}

		ReminderPlayMusic.this.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// The duration is in milliseconds, e.g. 125000 ms gives 2 minutes and 5 seconds,
				// shown as "02:05".
				long minutes      = mediaPlayer.getDuration() / 1000 / 60;
				long seconds      = mediaPlayer.getDuration() /1000 % 60;
				String duration   = String.format("%02d:%02d", minutes, seconds);

				totalDuration.setText(duration);
			}
		});

		// The visualizer binds to this player's audio session, so it must be built after the
		// player exists and before it is enabled.
		setupVisualizer();
		waveVisualizer.setEnabled(true);

		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {

				appIcon.setVisibility(View.VISIBLE);
				playButton.setImageResource(R.drawable.circle_play);
				isPlaying = false;
				waveView.setVisibility(View.GONE);
				waveVisualizer.setEnabled(false);
				audioHelper.abandonFocus();
				
				isResumed = false;
			}
		});
		
		mediaPlayer.setVolume(1f, 1f);

		// Audio focus is requested before starting, and start is skipped if the player is already
		// playing.
		if (mediaPlayer != null && !mediaPlayer.isPlaying()) {

			audioHelper.requestFocus();
			mediaPlayer.start();
		}

		isResumed = true;

		startSeekBarUpdates();

		isPlaying = true;
		waveView.setVisibility(View.VISIBLE);
		appIcon.setVisibility(View.GONE);
		playButton.setImageResource(R.drawable.circle_pause);

		// Hand the player and its running time label to the playback tracker
		playbackTracker.setMediaPlayer(mediaPlayer);
		playbackTracker.setDurationView(runningDuration);
		
		MainActivity.activePlayback = playbackTracker;

		// Start background playback task
		new PlaybackTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Setup Visualzizer
	 */
	private void setupVisualizer() {

		// The previous session's visualizer is released before a new one replaces it.
		if (waveVisualizer != null)
			waveVisualizer.release();
		waveVisualizer = new Visualizer(mediaPlayer.getAudioSessionId()); 

		// Use the largest capture size
		waveVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);

		waveVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {

			@Override
			public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {

				waveView.setWaveform(bytes);
			}

			@Override
			public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
			}
		}, Visualizer.getMaxCaptureRate() / 2, true, false);
	}

	/**
	 * Dialog showing reminder cannot played due to File not available
	 */
	public void showMissingFileDialog(){

		final Dialog dialog = new Dialog(ReminderPlayMusic.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.renamefile1);

		final TextView title  = (TextView)dialog.findViewById(R.id.textview1);
		final TextView msg    = (TextView)dialog.findViewById(R.id.textview2);
		final EditText edtxt  = (EditText)dialog.findViewById(R.id.edittext);
		edtxt.setVisibility(View.GONE);

		final Button ok = (Button)dialog.findViewById(R.id.ok);

		title.setText("File not Found");
		msg.setText("File you provided for reminder("+reminderPrefs.getString("ReminderName")+" is missing) is no more available.\n\n"+"You have deleted by fault or You have Removed your External Card");

		dialog.show();

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.cancel();
				finish();
			}
		});
	}
	/**
	 * Thread to update SeekBar
	 */
	public void startSeekBarUpdates(){

		new Thread() {

			public void run() {

				// The loop ends once the reported position reaches the duration, or when the player
				// throws because it was released.
				int total      = mediaPlayer.getDuration();
				int currentPos = 0;

				seekBar.setMax(total);
				while (currentPos < total) {
					try {
						currentPos = mediaPlayer.getCurrentPosition();
						seekBar.setProgress(currentPos);
					} catch (Exception e) {
						break;
					}
				}
			}

		}.start();

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The seek is applied when the finger lifts, not on every drag step.
				mediaPlayer.seekTo(seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play:
			// Once a session has started, the button toggles pause and resume. Otherwise playback
			// starts again through startPlayback.
			if(isPlaying){
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					playButton.setImageResource(R.drawable.circle_play);
				} else {
					mediaPlayer.start();
					playButton.setImageResource(R.drawable.circle_pause);
				}
			}
			else{
				startPlayback();
			}
			break;
		default:
			break;
		}
	}
	/*
	 * (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reminder_play_music);
		
		playbackTracker    =	new PlaybackHelper();
		alarmStore         =	new AlarmStore();
		alarmDatabase      =	new AlarmDatabase(this);
		alarmDatabase.loadReminders(alarmStore,true);
		
		audioHelper = new AudioFocusHelper(getApplicationContext());
		
		// Set custom actionbar
		setupActionBar("Playing Reminder");

		// UX components
		footerLogo		   =    (ImageView)findViewById(R.id.footer_logo);
		adView			   =    (AdView) this.findViewById(R.id.adView);
		playButton		   =    (ImageView)findViewById(R.id.play);
		totalDuration	   =    (TextView)findViewById(R.id.totaldur);
		runningDuration    =    (TextView)findViewById(R.id.runningdur);
		infoText		   =    (TextView)findViewById(R.id.textinfo);
		seekBar			   =    (SeekBar)findViewById(R.id.seek);
		playButton.setOnClickListener(this);
		
		// Preference handling
		reminderPrefs      =               new PreferenceStore(getApplicationContext());
		appIcon            =              (ImageView)findViewById(R.id.appicon);
		waveView           =             (VisualizerView)findViewById(R.id.myvisualizer);


		// Code for Admob ads
		adView.setVisibility(View.GONE);
		adRequest=new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// The footer logo takes the ad's place when no ad loads.
				footerLogo.setVisibility(View.VISIBLE);
				adView.setVisibility(View.GONE);
			}

			@Override
			public void onAdLoaded() {
				footerLogo.setVisibility(View.GONE);
				adView.setVisibility(View.VISIBLE);
			}
		});

		// Without the file, no player or visualizer is created, and the dialog's OK closes the
		// activity.
		if(reminderFileExists() == 1)
			startPlayback();
		else
			showMissingFileDialog();
	}
	
    @Override
    public void onDestroy()
    {
        super.onDestroy();
            if(mediaPlayer!=null)
            {
                if(mediaPlayer.isPlaying())
                {
                    mediaPlayer.stop();
                }
                // Released when paused or completed too, and cleared so the next screen makes its own
                mediaPlayer.release();
                mediaPlayer = null;
            }
            audioHelper.abandonFocus();
            // No visualizer exists when the reminder file was missing
            if(waveVisualizer!=null)
            {
                waveVisualizer.setEnabled(false);
                waveVisualizer.release();
            }
    }
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause(){
		super.onPause();

		if (mediaPlayer != null) {
			if(mediaPlayer.isPlaying()){
				mediaPlayer.pause();
				playButton.setImageResource(R.drawable.circle_play);
			}
		}
		// Clearing isPlaying sends the next play tap through startPlayback rather than a plain
		// resume.
		isResumed = false;
		isPlaying = false;

		if (waveVisualizer != null)
			waveVisualizer.setEnabled(false);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume(){
		super.onResume();
		isResumed = true;
	}
}
