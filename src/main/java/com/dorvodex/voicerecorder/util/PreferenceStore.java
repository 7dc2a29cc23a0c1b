/*
 * Wraps the app's default SharedPreferences. getInt returns the given default, and getString
 * returns the field empty when a key is missing. The put methods use apply, which updates memory
 * at once and writes to disk in the background.
 */
package com.dorvodex.voicerecorder.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceStore {
	private String empty="";

	public int getInt(String name, int defVal)
	{
		return this.preferences.getInt(name, defVal);
	}

	public String getString(String name)
	{
		return this.preferences.getString(name, empty);
	}



	public void putString(String name,String value)
	{
		this.preferences.edit().putString(name, value).apply();
	}

	public void putInt(String name,int value)
	{
		this.preferences.edit().putInt(name, value).apply();
	}
	
	private SharedPreferences preferences;
	public PreferenceStore(Context context) {
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

}
