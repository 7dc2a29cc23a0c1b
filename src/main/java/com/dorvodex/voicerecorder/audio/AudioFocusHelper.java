package com.dorvodex.voicerecorder.audio;

import android.content.Context;
import android.os.Build;

import com.dorvodex.voicerecorder.ReminderPlayMusic;
import com.dorvodex.voicerecorder.util.PreferenceStore;

public class AudioFocusHelper implements FocusCallback {

	static public final float DUCK_VOLUME = 0.1f;
	static public final float NORMAL_VOLUME = 1.0f;
	/**
	 * Static, so the state is shared by every instance. Each constructor replaces audioFocus with
	 * one that calls back into the newest instance.
	 */
	static AudioFocusRequester audioFocus = null;
	static FocusState focusState = FocusState.NoFocusNoDuck;
	PreferenceStore prefs;

	public AudioFocusHelper(Context context) {
		// Audio focus arrived in API level 8. Below that, playback is treated as always focused.
		if (Build.VERSION.SDK_INT >= 8) {
			audioFocus = new AudioFocusRequester(context, this);
		} else {
			focusState = FocusState.Focused;
		}
		prefs = new PreferenceStore(context);
	}

	/**
	 * Pauses, ducks or resumes the reminder playback according to the
	 * current focus state.
	 */
	void updatePlayback() {

		// Without focus, a playing player is paused and the button shows play. In the other states
		// the volume is set and a paused player is started, with the button showing pause.
		if (AudioFocusHelper.focusState == FocusState.NoFocusNoDuck) {
			// If we have no audio focus, we can't duck -- we must just stop
			// until we get focus back.
			if (ReminderPlayMusic.mediaPlayer != null && ReminderPlayMusic.mediaPlayer.isPlaying()) {
				ReminderPlayMusic.mediaPlayer.pause();
				ReminderPlayMusic.playButton.setImageResource(com.dorvodex.voicerecorder.R.drawable.circle_play);

			}
		} else { // we have audio focus:
			if (focusState == FocusState.NoFocusCanDuck) {
				// WE HAVE AUDIO FOCUS BUT ONLY CAN DUCK, SO LOWER THE VOLUME
				ReminderPlayMusic.mediaPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME); // we'll be relatively quiet
			} else {
				ReminderPlayMusic.mediaPlayer.setVolume(NORMAL_VOLUME, NORMAL_VOLUME);
			}

			if (ReminderPlayMusic.mediaPlayer != null && !ReminderPlayMusic.mediaPlayer.isPlaying()) {
				ReminderPlayMusic.mediaPlayer.start();
				ReminderPlayMusic.playButton.setImageResource(com.dorvodex.voicerecorder.R.drawable.circle_pause);
			}
		}
	}

	@Override
	public void onFocusLost(boolean canDuck) {
		// Only a playing player is touched. Otherwise the state is just recorded.
		AudioFocusHelper.focusState = canDuck ? FocusState.NoFocusCanDuck : FocusState.NoFocusNoDuck;
		// start/restart/pause media player with new focus settings
		if (ReminderPlayMusic.mediaPlayer != null && ReminderPlayMusic.mediaPlayer.isPlaying())
			updatePlayback();
	}

	public void requestFocus() {
		// No request is made while already Focused, or when audioFocus was never created.
		if (AudioFocusHelper.focusState != FocusState.Focused && audioFocus != null) {
			if (audioFocus.requestFocus()) {
				AudioFocusHelper.focusState = FocusState.Focused;
			}
		}
	}

	public void abandonFocus() {
		// Back to the starting state, so the next requestFocus asks again.
		AudioFocusHelper.focusState = FocusState.NoFocusNoDuck;
		if (audioFocus != null)
			audioFocus.abandonFocus();
	}

	@Override
	public void onFocusGained() {
		AudioFocusHelper.focusState = FocusState.Focused;
		// Only runs while playing, so it restores normal volume but does not restart a paused
		// player.
		if (ReminderPlayMusic.mediaPlayer != null && ReminderPlayMusic.mediaPlayer.isPlaying())
			updatePlayback();
	}

}
