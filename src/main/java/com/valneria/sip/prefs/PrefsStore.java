/*
 * Wraps one private SharedPreferences file named SharedPrefs, reading values with caller-supplied
 * defaults and writing each value to storage immediately.
 */
package com.valneria.sip.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

	private SharedPreferences prefs;
	/**
	 * A single editor is created at construction and reused by every put.
	 */
	private SharedPreferences.Editor editor;

	/**
	 * The lint warning is about calling edit() without a commit here; each put method commits.
	 */
	@SuppressLint("CommitPrefEdits")
	public PrefsStore(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("SharedPrefs",
				Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void putString(String key, String value) {
		editor.putString(key, value);
		// commit writes synchronously and returns a success flag, which is ignored here.
		editor.commit();
	}

	public void putBoolean(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}
}
