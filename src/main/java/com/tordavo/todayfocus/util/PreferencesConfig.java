/*
 * Reads and writes typed values in the app's default SharedPreferences. The constructor opens the
 * store and creates one Editor that every setter reuses. Each setter puts its value and calls
 * commit, so the write is done before the method returns. Getters fall back to an empty string, 0
 * or false when a key is absent.
 */
package com.tordavo.todayfocus.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesConfig {
	private SharedPreferences mPref;
	private SharedPreferences.Editor editor;
	private Context mContext;

	/**
	 * The lint warning is suppressed because the editor is created here but committed later, in
	 * each setter.
	 */
	@SuppressLint("CommitPrefEdits")
	public PreferencesConfig(Context context) {
		this.mContext = context;
		mPref = PreferenceManager.getDefaultSharedPreferences(mContext);
		editor = mPref.edit();
	}

	/**
	 * 读取String
	 *
	 * @param key
	 * @return
	 */
	public String getString(String key) {
		return mPref.getString(key, "");
	}

	/**
	 * 保存String
	 *
	 * @param name
	 * @param value
	 */
	public void setString(String name, String value) {
		editor.putString(name, value);
		editor.commit();
	}

	public int getInt(String key) {
		return mPref.getInt(key, 0);
	}

	public void setInt(String name, int value) {
		editor.putInt(name, value);
		editor.commit();
	}

	public void setBool(String name, boolean value) {
		editor.putBoolean(name, value);
		editor.commit();
	}

	/**
	 * 读取Boolean
	 * @param key
	 * @return
	 */
	public boolean getBool(String key) {
		return mPref.getBoolean(key, false);
	}

	/**
	 * 读取Boolean
	 * @param key
	 * @param defValue default to return
	 * @return
	 */
	public boolean getBool(String key,boolean defValue) {
		return mPref.getBoolean(key, defValue);
	}

}
