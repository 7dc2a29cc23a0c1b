package com.dorvodex.voicerecorder.MoreInfo;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Holds the interstitial that MainActivity creates and MainActivity and AllRecordings show.
 */
public class AdManager {
	/**
	 * Static, so one interstitial is shared by every screen for the life of the process. It is
	 * null until it is assigned.
	 */
	public static InterstitialAd interstitialAd;
}
