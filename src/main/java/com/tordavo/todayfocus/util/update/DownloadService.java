/*
 * Background form of the update download. Each start command resolves the APK path, replaces any
 * old file, posts an ongoing notification and downloads from the static mDownloadURL. Progress is
 * written into the notification's RemoteViews at most once a second and reposted under one
 * notification id. On success the notification is removed, the APK is installed if its signature
 * matches, and the service stops itself; once retries run out, the notification shows a failure
 * hint instead. onDestroy cancels the request and all notifications.
 */
package com.tordavo.todayfocus.util.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.ui.MainActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;

/**
 * 版本更新下载APP
 * 
 */
public class DownloadService extends Service {

	/**
	 * Set by the caller before startService; read each time a download or retry begins.
	 */
	public static String mDownloadURL = "";
	/**
	 * As in the dialog: failures 1 through 10 retry, and the eleventh shows the failure hint.
	 */
	private int mRetryTimes = 1, mMaxRetryTimes = 10;
	private long mLastUpdateTime = 0;

	private NotificationManager mManager;
	private Notification mNotification;
	private RemoteViews mRemoteViews;
	private String mLocalPath;
	private HttpHandler<File> mHttpHandler;

	@Override
	public IBinder onBind(Intent intent) {
		// Only started, never bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("tag", "onStartCommand");
		initLocalPath();
		showNotification();
		startDownload();
		return super.onStartCommand(intent, flags, startId);
	}

	// 本地路径
	private void initLocalPath() {
		try {
			File rootDir = null;
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				rootDir = new File(Environment.getExternalStorageDirectory(),
						"zdb");
				// 如果未分配SD卡空间，则保存到默认目录
			} else {
				rootDir = new File(getCacheDir(), "zdb");
			}
			if (!rootDir.exists()) {
				rootDir.mkdirs();
			}

			File file = new File(rootDir, "zdb.apk");
			// An existing file is deleted and recreated, so each start of the service downloads
			// into an empty file.
			if (file != null && file.exists()) {
				boolean delete = file.delete();
				Log.e("mytag", "file.delete:" + delete);
			}
			file.createNewFile();

			mLocalPath = file.getCanonicalPath();
		} catch (Exception e) {
			Log.e("tag", e.getMessage(), e);
		}
	}

	private void startDownload() {

		mLastUpdateTime = System.currentTimeMillis();
		if (mHttpHandler != null) {
			mHttpHandler.cancel(true);
		}

		HttpUtils httpUtil = new HttpUtils();
		// isResume is false, so every attempt, retries included, writes the file from the start.
		mHttpHandler = httpUtil.download(mDownloadURL, mLocalPath, false,
				false, new RequestCallBack<File>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						long time = System.currentTimeMillis();
						if (time - mLastUpdateTime > 1000) { // 避免更新过于频繁
							mLastUpdateTime = time;

							// 更新进度数据
							long percent = 100L * current / total;
							int totalKB = (int) (total / 1024);
							int currentKB = (int) (current / 1024);
							mRemoteViews.setProgressBar(R.id.update_progress,
									totalKB, currentKB, false);
							mRemoteViews.setTextViewText(
									R.id.download_progress, percent + " %");

							DecimalFormat df = new DecimalFormat("0.00");
							String currentSize = df.format(current * 1.0 / 1024/ 1024);
							String totalSize = df.format(total * 1.0 / 1024/ 1024);
							mRemoteViews.setTextViewText(R.id.fileSize,currentSize+"M/"+totalSize+"M");

							// The layout resource id doubles as the notification id, so each
							// notify replaces the same entry and cancel removes it.
							mManager.notify(R.layout.update_notifycation,
									mNotification);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<File> arg0) {
						mManager.cancel(R.layout.update_notifycation);
						installApk(new File(mLocalPath));
						// Stops the service after handing the file to the installer; onDestroy
						// then clears the notifications.
						stopSelf();
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						Log.e("mytag", "onFailure :" + e.getMessage() + "  T:"
								+ e);
						if (mRetryTimes <= mMaxRetryTimes) {
							mRetryTimes++;
							startDownload();
						} else {
							mRemoteViews.setViewVisibility(
									R.id.download_progress, View.GONE);
							mRemoteViews.setViewVisibility(R.id.update_progress,
									View.GONE);
							mRemoteViews.setViewVisibility(R.id.fileSize,
									View.GONE);
							mRemoteViews.setViewVisibility(R.id.failure_hint,
									View.VISIBLE);

							// 点击后自动消失
							mNotification.flags = Notification.FLAG_AUTO_CANCEL;
							mManager.notify(R.layout.update_notifycation,
									mNotification);
						}
					}
				});
	}

	// 通知
	private void showNotification() {
		// Clears a notification left by an earlier start before building a new one.
		if (mManager != null) {
			mManager.cancel(R.layout.update_notifycation);
		}
		mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotification = new Notification();
		mRemoteViews = new RemoteViews(getPackageName(),R.layout.update_notifycation);

		mNotification.tickerText = getString(R.string.app_name) + getString(R.string.download);
		mNotification.contentView = mRemoteViews;
		mNotification.icon = R.drawable.logo;
		// Keeps the user from swiping the progress notification away while downloading.
		mNotification.flags = Notification.FLAG_NO_CLEAR;

		Intent intent = new Intent(DownloadService.this, MainActivity.class);
		// Tapping the notification opens MainActivity; FLAG_UPDATE_CURRENT reuses any matching
		// PendingIntent with this intent's extras.
		mNotification.contentIntent = PendingIntent.getActivity(this, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		mManager.notify(R.layout.update_notifycation, mNotification);
	}

	private boolean hasSameSignature(File file) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Accepts only an archive with this app's package name whose signatures equal the
			// installed ones element by element.
			return getPackageName().equals(archive.packageName)
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void installApk(File file) {
		if (file.exists()) {
			if (!hasSameSignature(file)) {
				Log.e("mytag", "apk signature mismatch");
				file.delete();
				return;
			}
			Intent i = new Intent(Intent.ACTION_VIEW);
			// A service has no task of its own, so the installer activity needs a new one.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setDataAndType(Uri.parse("file://" + file.toString()),
					"application/vnd.android.package-archive");
			startActivity(i);

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("mytag", "DownloadService onDestroy");
		mHttpHandler.cancel(true);
		mManager.cancelAll();
	}
}
