package com.dorvodex.voicerecorder.MoreInfo;

import android.app.Activity;
import android.os.Bundle;

import com.dorvodex.voicerecorder.R;

/**
 * The More info screen opened from the main menu.
 */
public class MoreInfo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only sets the layout. The screen has no behaviour of its own.
		setContentView(R.layout.activity_more_info);
	}
}
