/*
 * Checks a server for a newer app version and then either shows an update dialog or reports the
 * outcome to a listener. checkUpdate(Context) passes a null listener, and only runs when the
 * active network is not mobile data; a version found that way opens UpdateDialog directly.
 * checkUpdate(Context, Listener) posts the installed versionCode, and VersionHandler parses the
 * reply. After a parsed reply the handler stores the check time in a private preference file, and
 * shouldUpdate reads that time to allow a new check once more than a day has passed. A version
 * whose number is stored as true in PreferencesConfig is never offered.
 */
package com.tordavo.todayfocus.util.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.PreferencesConfig;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 版本更新检测
 *
 */
public class VersionUpdate {
	/**
	 * Serves both as the name of the preference file and as the key of the stored last-check
	 * timestamp.
	 */
	public static final String CHECK_INTERVAL = "check_interval";

	private VersionUpdate() {
		// do nothing
	}

	public static boolean shouldUpdate(Context context) {
		long lastUpdateTime= context.getSharedPreferences(CHECK_INTERVAL, Context.MODE_PRIVATE).getLong(CHECK_INTERVAL, 0);
		// With no saved time the default of 0 makes the difference the whole current epoch time,
		// so the first call returns true. 24*3600*1000 = 86,400,000 ms is one day and fits in an
		// int.
		return (System.currentTimeMillis()-lastUpdateTime) > 24*3600*1000;
	}

	public static void saveUpdateTime(Context context) {
		SharedPreferences perferences = context.getSharedPreferences(CHECK_INTERVAL, Context.MODE_PRIVATE);
		// commit() writes synchronously on the calling thread, and its boolean result is ignored.
		perferences.edit().putLong(CHECK_INTERVAL, System.currentTimeMillis()).commit();
	}

	/**
	 * 检测版本
	 *
	 * @param context 上下文
	 */
	public static void checkUpdate(Context context) {
		// With no active network isMobile returns false, so the request is still attempted.
		if (!isMobile(context)) {
			checkUpdate(context, null);
		} 
	}

	public static void checkUpdate(Context context, final Listener listener) {
		try {
			// If the app's own package is not found, the exception is only logged and no request
			// is sent.
			final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			int versionCode = info.versionCode;

			HashMap<String, Object> params = new HashMap<String, Object>();
			// The server receives platform 1 and the installed versionCode; a non-empty "data"
			// field in the reply is taken as the version to offer.
			params.put("platform", 1);
			params.put("version", versionCode);

			HttpUtil.post(context, "https://www.app.example/api5/sys/appVersion", params, new VersionHandler(context, listener));
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("tag", e.getMessage(), e);
		}
	}

	private static boolean isMobile(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = connectivity.getActiveNetworkInfo();
		return active != null && active.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public static interface Listener {
		void onSuccess();

		void onFailure();
	}

	static class VersionHandler extends HttpResponseHandler {
		private Context context;
		private Listener listener;

		public VersionHandler(Context context, Listener listener) {
			this.context = context;
			this.listener = listener;
		}

		@Override
		public void onSuccess(String responseString) {
			try {
				JSONObject json = new JSONObject(responseString);
				int status = json.optInt("status");
				// Set once a version is presented, so that a listener receives exactly one of
				// onSuccess or onFailure.
				boolean offered = false;

				if(status==Common.SUCCESS) {
					String dataStr = json.optString("data");
					if (!TextUtils.isEmpty(dataStr)) {
						Version version = JsonUtil.toBean(dataStr, Version.class);
						PreferencesConfig preferencesConfig= MyApplication.getInstance().getPreferencesConfig();
						// The version number, as a string, is the preference key; true means that
						// version is skipped.
						boolean skipThisVersion = preferencesConfig.getBool(version.getVersion()+"");
						if (!skipThisVersion) {
							offered = true;
							if (listener == null) {
								// A null listener means the automatic check, so the dialog is
								// shown here; the final argument is false.
								new UpdateDialog(context, version.getDescription(), version.getPath(), version.getVersion(), false).show();
							} else {
								MyApplication.getInstance().setNewVersion(false);
								listener.onSuccess();
							}
						}
					}
				}
				if (!offered && listener != null) {
					listener.onFailure();
				}

				// Reached only after the JSON parsed, so an HTTP failure or an exception leaves
				// the old time and shouldUpdate keeps returning true.
				saveUpdateTime(context);
			} catch (Exception e) {
				// Non-JSON text or a failed bean conversion ends here without any listener
				// callback.
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// A network failure does not record a check time.
			if (listener != null) {
				listener.onFailure();
			}
		}
	}
}
