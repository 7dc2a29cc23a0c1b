package com.dorvodex.voicerecorder.audio;

/**
 * Held in AudioFocusHelper.focusState, which starts at NoFocusNoDuck until focus is granted.
 */
enum FocusState {
	NoFocusNoDuck, // we don't have audio focus, and can't duck
	NoFocusCanDuck, // we don't have focus, but can play at a low volume
					// ("ducking")
	Focused
	// we have full audio focus
}
