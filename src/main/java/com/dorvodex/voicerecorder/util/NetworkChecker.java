/*
 * Tells whether the active network is connected or connecting. isOnline queries
 * ConnectivityManager again on each call and keeps the manager, network info and result in fields.
 */
package com.dorvodex.voicerecorder.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {
	ConnectivityManager connectivityManager;
	boolean connected;
	Context context;
	NetworkInfo networkInfo;
	
	public NetworkChecker(Context context) {
		this.context=context;
	}
	
	public boolean isOnline() {

       
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		this.networkInfo = connectivityManager.getActiveNetworkInfo();
		// A null active network means no default network, so the result is false.
		if(networkInfo==null)
			return false;
		else {
		 connected = networkInfo.isConnectedOrConnecting();
		
		return connected;
		}
	}
}
