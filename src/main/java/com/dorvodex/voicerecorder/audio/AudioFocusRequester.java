/*
 * Requests and gives up music-stream audio focus through AudioManager and turns system focus
 * changes into FocusCallback calls. A gain calls onFocusGained, a full or transient loss calls
 * onFocusLost(false), and a loss that allows ducking calls onFocusLost(true).
 */
package com.dorvodex.voicerecorder.audio;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusRequester implements AudioManager.OnAudioFocusChangeListener {
	
    AudioManager mAM;
    FocusCallback listener;

 
    public AudioFocusRequester(Context ctx, FocusCallback listener) {
        mAM = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
    }
   
	/**
	 * True only when the system grants focus at once; any other result returns false.
	 */
	public boolean requestFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
              mAM.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
              AudioManager.AUDIOFOCUS_GAIN);
    }

    public void abandonFocus() {
        mAM.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // With no listener, focus changes are ignored.
        if (listener == null) return;
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
               listener.onFocusGained();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                listener.onFocusLost(false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            	listener.onFocusLost(true);
                break;
        }
    }

}
