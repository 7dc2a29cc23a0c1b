package com.dorvodex.voicerecorder;

import android.media.MediaPlayer;
import android.widget.TextView;

/**
 * The player being played and the TextView that shows its running time.
 */
public class PlaybackHelper {
	/**
	 * Both stay null until their setters run. PlaybackTask reads them through
	 * MainActivity.activePlayback.
	 */
	MediaPlayer mediaPlayer;
	TextView durationView;

	public void setMediaPlayer(MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
	}

	public void setDurationView(TextView durationView) {
		this.durationView = durationView;
	}
}
