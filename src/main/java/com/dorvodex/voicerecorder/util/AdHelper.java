/*
 * Static helpers for outside actions. They check connectivity through NetworkChecker, open a store
 * search page only when online (otherwise a toast), share a text invite through a chooser, and
 * start User_Detail_Service while the "Status" preferences code is not "1" and the device is
 * online. prepare does nothing.
 */
package com.dorvodex.voicerecorder.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.dorvodex.voicerecorder.User.User_Detail_Service;

public class AdHelper {
	/**
	 * Builds a new NetworkChecker on each call, so the result reflects the network at call time.
	 */
	public static boolean isOnline(Context context) {
		NetworkChecker checker=new NetworkChecker(context);
		return checker.isOnline();
		
	}
	
	public static void prepare(Context context)
	{
	}

	/**
	 * Opens the store page when the network is available, otherwise shows a toast.
	 */
	public static void openMarketPage(Context context) {
		if(isOnline(context)) {
			try {
				// Failures such as no app handling the market scheme are printed and otherwise
				// ignored.
				context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://search?q=pub:SampleSoft")));
			} catch(Exception e) {e.printStackTrace();}
		} else
			Toast.makeText(context, "Internet Not Available", Toast.LENGTH_SHORT).show();
	}
	
	public static void shareApp(Context context) {
		try {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);					
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Voice Recorder Mobile App");
			String sAux = "Dear Reader,\n"+
					"\n"+
					"We are happy to share with you Voice Recorder Mobile App for Android.It is full-featured, beautifully designed app for audio recording and voice recording.\n"+
					"You can store your recordings as voice memos and share them with your friends.\n"+
					"\n"+
					"\n"+
					"DOWNLOAD VOICE RECORDER APP";
			sAux += "\nFor Android : https://play.google.com/store/apps/details?id=com.example.voicerecorder";
			sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
			context.startActivity(Intent.createChooser(sendIntent, "Share via"));	

		} catch(Exception e) {
			e.printStackTrace();
		}
	}	
	public static void startUserDetailService(Context context) {
		Log.d("In Check","In Check");
		// A missing key gives "code", which is not "1", so the service is started while online
		// until "1" is stored.
		String status_code = context.getSharedPreferences("Status", 0).getString("code","code");
		
		Log.d("code",status_code);
		// The comparison ignores case.
		if(!status_code.equalsIgnoreCase("1") )
		{
			if(isOnline(context))
			{
				Intent i;
				try {
					i = new Intent(context, User_Detail_Service.class);
					context.startService(i);
				} catch(Exception exception) {
					
				}
			}
		}
	}
}
