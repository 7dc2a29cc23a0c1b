package com.dorvodex.voicerecorder;

import android.os.AsyncTask;

/**
 * Shows the running time of MainActivity.activePlayback as mm:ss, about once a second, while
 * ReminderPlayMusic.isResumed stays true.
 */
public class PlaybackTask extends AsyncTask<Void, Integer, Void> {

	@Override
	protected Void doInBackground(Void... params) {
		while (ReminderPlayMusic.isResumed) {
			try {
				publishProgress(MainActivity.activePlayback.mediaPlayer.getCurrentPosition());
				Thread.sleep(1000);
			} catch (Exception e) {
				// Any exception ends the loop quietly. This includes a null or released player and
				// an interrupted sleep.
				break;
			}
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... position) {
		// Integer division, for example 125000 ms gives 2 minutes and 5 seconds, shown as 02:05.
		long minutes = position[0] / 1000 / 60;
		long seconds = position[0] / 1000 % 60;
		MainActivity.activePlayback.durationView.setText(String.format("%02d:%02d", minutes, seconds));
	}
}
