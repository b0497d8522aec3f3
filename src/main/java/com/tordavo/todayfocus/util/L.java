/*
 * Sends messages to the Android log under one fixed tag, but only while allow is true; because
 * allow starts as false and nothing here changes it, every call returns without logging.
 */
package com.tordavo.todayfocus.util;

import android.util.Log;

public class L {
	private static boolean allow = false;
	
	private static final String TAG = "mytag";

	public static void i(String msg) {
		if (allow)
			Log.i(TAG, msg);
	}

	public static void d(String msg) {
		if (allow)
			Log.d(TAG, msg);
	}

	public static void v(String msg) {
		if (allow)
			Log.v(TAG, msg);
	}

	public static void e(String msg) {
		if (allow)
			Log.e(TAG, msg);
	}

	public static void e(Throwable e) {
		if (allow)
			Log.e(TAG, e.getMessage(), e);
	}
}
