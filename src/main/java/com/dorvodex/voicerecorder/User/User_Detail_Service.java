package com.dorvodex.voicerecorder.User;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in: the real service reports user details to the maker's server, which can't be had here.
 * It only records Status code "1", so it is not started again, and stops itself.
 */
public class User_Detail_Service extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Written with apply, so the write finishes asynchronously. Once code is "1", MainActivity
		// no longer starts this service.
		getSharedPreferences("Status", 0).edit().putString("code", "1").apply();
		stopSelf();
		// Not sticky, so the system does not restart it after it stops itself.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
