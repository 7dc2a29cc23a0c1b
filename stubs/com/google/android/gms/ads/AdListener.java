package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener: empty callbacks that subclasses override. The
 * stand-in ad views never call them, since no ad loads.
 */
public class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdClosed() {
	}
}
