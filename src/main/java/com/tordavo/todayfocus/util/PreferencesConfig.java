package com.tordavo.todayfocus.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesConfig {
	private SharedPreferences mPref;
	private SharedPreferences.Editor editor;
	private Context mContext;

	@SuppressLint("CommitPrefEdits")
	public PreferencesConfig(Context context) {
		this.mContext = context;
		mPref = PreferenceManager.getDefaultSharedPreferences(mContext);
		editor = mPref.edit();
	}

	/**
	 * 读取String
	 *
	 * @param str
	 * @return
	 */
	public String getString(String str) {
		return mPref.getString(str, "");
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

	public int getInt(String str) {
		return mPref.getInt(str, 0);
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
	 * @param str
	 * @return
	 */
	public boolean getBool(String str) {
		return mPref.getBoolean(str, false);
	}

	/**
	 * 读取Boolean
	 * @param str
	 * @param bool default to return
	 * @return
	 */
	public boolean getBool(String str,boolean bool) {
		return mPref.getBoolean(str, bool);
	}

}
