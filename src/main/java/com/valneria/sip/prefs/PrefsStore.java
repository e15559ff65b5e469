package com.valneria.sip.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	/**
	 * The editor is created here and committed by later puts, which the lint check cannot see.
	 */
	@SuppressLint("CommitPrefEdits")
	public PrefsStore(Context context) {
		// The application context keeps this store from holding on to a shorter-lived context.
		prefs = context.getApplicationContext().getSharedPreferences("SharedPrefs",
				Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	public String getString(String s, String v) {
		return prefs.getString(s, v);
	}

	public boolean getBoolean(String s, boolean v) {
		return prefs.getBoolean(s, v);
	}

	public void putString(String v, String v2) {
		editor.putString(v, v2);
		// commit() writes synchronously, so every put blocks until the file is written.
		editor.commit();
	}

	public void putBoolean(String s, boolean v) {
		editor.putBoolean(s, v);
		editor.commit();
	}
}
