/*
 * Thin wrapper over one SharedPreferences file named "mua", opened in private mode on every call.
 * The static context is set only by getInstance, so instance methods need that call to have run,
 * and each write uses commit, which blocks until the value is on disk.
 */
package com.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

	private static Context context;
	private static String prefName = "mua";

	private static PrefsHelper instance;

	public static PrefsHelper getInstance(Context context) {
		PrefsHelper.context = context;
		if (instance == null)
			instance = new PrefsHelper();
		return instance;
	}

	public void remove(String key) {
		SharedPreferences preferences = context.getSharedPreferences(prefName,
				Context.MODE_PRIVATE);
		preferences.edit().remove(key).commit();
	}

	public void putInt(String key, int value) {
		SharedPreferences preferences = context.getSharedPreferences(prefName,
				Context.MODE_PRIVATE);
		preferences.edit().putInt(key, value).commit();
	}

	public int getInt(String key) {
		SharedPreferences preferences = context.getSharedPreferences(prefName,
				Context.MODE_PRIVATE);
		// Returns 0 both for a stored 0 and for a missing key.
		return preferences.getInt(key, 0);
	}

	public void putString(String key, String value) {
		SharedPreferences preferences = context.getSharedPreferences(prefName,
				Context.MODE_PRIVATE);
		preferences.edit().putString(key, value).commit();
	}

	public String getString(String key) {
		SharedPreferences preferences = context.getSharedPreferences(prefName,
				Context.MODE_PRIVATE);
		// A missing key gives null.
		return preferences.getString(key, null);
	}

	

}
