/*
 * Receives focus changes; canDuck allows quieter playback to continue.
 */
package com.dorvodex.voicerecorder.audio;

public interface FocusCallback {
	public void onFocusLost(boolean canDuck);
	public void onFocusGained();
}
