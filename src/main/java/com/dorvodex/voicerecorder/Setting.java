/*
 * Lets the user pick an audio format, a sample rate and an encoder rate from three fixed lists,
 * each shown in a single-choice dialog. The choice is kept as an index into its list in a public
 * static field and is written to preferences at once. updateSetting routes each choice by the
 * dialog title, so the titles passed in onCreate must match its case labels exactly. Tapping back
 * opens the main screen in place of this one.
 */
package com.dorvodex.voicerecorder;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dorvodex.voicerecorder.util.AdHelper;
import com.dorvodex.voicerecorder.util.PreferenceStore;

public class Setting extends Activity {

	int selection = 0;
	LinearLayout audioFormatLayout, sampleRateLayout, encoderRateLayout;
	/**
	 * Only positions into these arrays are stored, never the text, so reordering an array changes
	 * what a saved index means.
	 */
	String[] sampleRates = { "44100 Hz", "32000 Hz", "22050 Hz", "16000 Hz",
			"11025 Hz", "8000 Hz" };
	public String[] encoderRates = { "128 kb/s", "96 kb/s", "64 kb/s",
			"48 kb/s" };
	ActionBar actionBar;
	String[] audioFormats = { "DEFAULT", "MPEG_4", "THREE_GPP" };
	LayoutInflater inflater;
	TextView titleText;
	PreferenceStore preferences;
	ImageView footerLogo, backButton, shareButton;
	/**
	 * Each holds an index into audioFormats, sampleRates or encoderRates, and it also preselects
	 * the item when the dialog opens. This screen writes them but never reads them back from
	 * preferences.
	 */
	public static int audioFormat, sampleRate, encoderRate;
	AdView adView;
	public static AdRequest adRequest;

	private View actionView;

	/**
	 * All three values are written together, plus the "SetSetting" marker, so every change
	 * rewrites the other two from the current static values as well.
	 */
	private void saveSettings() {

		preferences.putString("SetSetting", "set");
		preferences.putInt("audio", audioFormat);
		preferences.putInt("sample", sampleRate);
		preferences.putInt("encoder", encoderRate);

	}

	/**
	 * pos is the item shown as selected. title doubles as the key that updateSetting switches on,
	 * so the title shown is also what decides which setting changes.
	 */
	final void showChoiceDialog(Context cnt, final String title,
			final String[] items, int pos) {

		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle(title);
		adb.setSingleChoiceItems(items, pos,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Tapping an item saves at once and closes the dialog; Cancel only closes
						// it and leaves the setting as it was.
						updateSetting(title, which);
						dialog.dismiss();
					}

				});
		adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		adb.show();
	}

	private void setupActionBar(String action) {
		actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		inflater = LayoutInflater.from(this);
		actionView = inflater
				.inflate(R.layout.custom_action_layout1, null);

		titleText = (TextView) actionView.findViewById(R.id.title_text);

		backButton = (ImageView) actionView.findViewById(R.id.back);
		shareButton = (ImageView) actionView.findViewById(R.id.share);

		titleText.setText(action);

		actionBar.setCustomView(actionView);
		actionBar.setDisplayShowCustomEnabled(true);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Setting.this, MainActivity.class);
				// CLEAR_TOP brings back an existing MainActivity and drops the activities above
				// it; finish then closes this screen.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();

			}
		});

		shareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AdHelper.openMarketPage(Setting.this);
			}
		});

	}

	/**
	 * Any title other than the three case labels changes nothing and saves nothing.
	 */
	final void updateSetting(String title, int which) {

		switch (title) {

		case "Audio Format":
			audioFormat = which;
			saveSettings();
			break;

		case "Sample Rate":
			sampleRate = which;
			saveSettings();
			break;

		case "Encoder Rate":
			encoderRate = which;
			saveSettings();
			break;

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		preferences = new PreferenceStore(getApplicationContext());
		setupActionBar("Setting");
		footerLogo = (ImageView) findViewById(R.id.footer_logo);

		adView = (AdView) findViewById(R.id.adView);
		// The banner stays hidden until an ad loads. If loading fails, the footer logo is shown in
		// its place.
		adView.setVisibility(View.GONE);
		adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				footerLogo.setVisibility(View.GONE);
				adView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				footerLogo.setVisibility(View.VISIBLE);
				adView.setVisibility(View.GONE);
			}
		});

		audioFormatLayout = (LinearLayout) findViewById(R.id.one);
		sampleRateLayout = (LinearLayout) findViewById(R.id.two);
		encoderRateLayout = (LinearLayout) findViewById(R.id.three);

		audioFormatLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showChoiceDialog(getApplicationContext(),
						"Audio Format", audioFormats, audioFormat);

			}
		});

		sampleRateLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showChoiceDialog(getApplicationContext(),
						"Sample Rate", sampleRates, sampleRate);

			}
		});

		encoderRateLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showChoiceDialog(getApplicationContext(),
						"Encoder Rate", encoderRates, encoderRate);

			}
		});

	}
}
