/*
 * A blocking update dialog that downloads an APK from the static mDownloadURL into a fixed local
 * file, shows progress, and launches the installer once the file passes a signature check.
 * onCreate resolves the path, deletes any old file and starts a fresh download. Failures retry
 * automatically, then switch to an error layout with a manual retry. Back hides the current layout
 * behind an exit prompt and records in mDownloading whether a download was running, so cancelling
 * the prompt either resumes it or returns to the error layout.
 */
package com.tordavo.todayfocus.util.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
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
public class DownloadDialog extends AlertDialog {

	/**
	 * Static so the caller can set it before constructing the dialog; each download and retry
	 * reads it when it starts.
	 */
	public static String mDownloadURL = "";
	/**
	 * Failure counter: starting at 1 with a limit of 10, failures 1 through 10 each trigger an
	 * automatic retry and the eleventh shows the error layout.
	 */
	private int mRetryTimes = 1, mMaxRetryTimes = 10;
	private long mLastUpdateTime = 0;

	private String mLocalPath;
	private ProgressBar mProgressBar;
	private TextView mDownloadProgress;
	private TextView mFileSize;
	private HttpHandler<File> mHttpHandler;
	private View mProgressLayout, mErrorLayout;
	private Context mContext;
	private View mExitLayout;
	/**
	 * True when back interrupted a running download, false when back left the error layout.
	 */
	private boolean mDownloading = false;

	public DownloadDialog(Context context) {
		super(context);
		this.mContext = context;
		Log.i("tag", "onCreate mDownloadURL:" + mDownloadURL);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initLocalPath();
		File file = new File(mLocalPath);
		// Removes the file initLocalPath just created, or any left from before, so the
		// non-resuming download starts from an empty file.
		file.delete();
		startDownload(false);
	}

	private void initView() {
		View layout = LayoutInflater.from(mContext).inflate(
				R.layout.update_forced, null);
		setContentView(layout);

		mProgressBar = (ProgressBar) layout.findViewById(R.id.update_progress);
		mDownloadProgress = (TextView) layout
				.findViewById(R.id.download_progress);
		mFileSize = (TextView) layout.findViewById(R.id.fileSize);
		mProgressLayout = layout.findViewById(R.id.download_progress_layout);
		mErrorLayout = layout.findViewById(R.id.download_error_layout);
		mErrorLayout.findViewById(R.id.retry_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mProgressLayout.setVisibility(View.VISIBLE);
						mErrorLayout.setVisibility(View.GONE);
						// Resetting to 0 gives a manual retry one more automatic retry than the
						// first run had.
						mRetryTimes = 0;
						startDownload(true);
					}
				});

		// 提示退出弹出框
		mExitLayout = layout.findViewById(R.id.exit_layout);
		layout.findViewById(R.id.exit_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dismiss();
					}
				});

		layout.findViewById(R.id.cancel_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mExitLayout.setVisibility(View.GONE);
						if (mDownloading) {
							mProgressLayout.setVisibility(View.VISIBLE);
							// Resumes with isResume true so the partial file is continued rather
							// than restarted.
							startDownload(true);
						} else {
							mErrorLayout.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	// 本地路径
	private void initLocalPath() {
		try {
			File rootDir = null;
			// Prefers a "zdb" folder on mounted external storage, otherwise one in the app cache
			// directory.
			if ((Environment.getExternalStorageState()).equals(Environment.MEDIA_MOUNTED)) {
				rootDir = new File(Environment.getExternalStorageDirectory(),
						"zdb");
				// 如果未分配SD卡空间，则保存到默认目录
			} else {
				rootDir = new File(mContext.getCacheDir(), "zdb");
			}
			if (!rootDir.exists()) {
				rootDir.mkdirs();
			}
			File file = new File(rootDir, "zdb.apk");
			file.createNewFile();
			mLocalPath = file.getCanonicalPath();
		} catch (Exception e) {
			Log.e("tag", e.getMessage(), e);
			// 无法在该目录创建文件时，保存到缓存目录
			mLocalPath = new File(mContext.getCacheDir(), "zdb.apk").getPath();
		}
	}

	private void startDownload(boolean isResume) {

		mLastUpdateTime = System.currentTimeMillis();
		if (mHttpHandler != null) {
			// Stops the previous request so two downloads never write the same file at once.
			mHttpHandler.cancel(true);
		}

		HttpUtils httpUtil = new HttpUtils();
		mHttpHandler = httpUtil.download(mDownloadURL, mLocalPath, isResume,
				false, new RequestCallBack<File>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						long time = System.currentTimeMillis();
						// Throttles UI updates to at most one per second; a callback within a
						// second of startDownload is skipped.
						if (time - mLastUpdateTime > 1000) { // 避免更新过于频繁
							mLastUpdateTime = time;
							// Example: current 512000 of total 2048000 bytes gives 25 %, a bar at
							// 500 of 2000 KB, and a size of 1.953125 MB, which ".00" formats as
							// "1.95"; a size under 1 MB shows without a leading zero, as ".50".
							long percent = 100L * current / total;
							int totalKB = (int) (total / 1024);
							int currentKB = (int) (current / 1024);
							mProgressBar.setMax(totalKB);
							mProgressBar.setProgress(currentKB);
							mDownloadProgress.setText(percent + " %");

							DecimalFormat df = new DecimalFormat(".00");
							String totalSize = df.format(total * 1.0 / 1024
									/ 1024);
							mFileSize.setText(totalSize + "M");
						}
					}

					@Override
					public void onSuccess(ResponseInfo<File> arg0) {
						dismiss();
						File file = new File(mLocalPath);
						installApk(file);
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						Log.e("mytag", "onFailure :" + e.getMessage() + "  T:"
								+ e);
						if (mRetryTimes <= mMaxRetryTimes) {
							mRetryTimes++;
							startDownload(true);
						} else {
							mProgressLayout.setVisibility(View.GONE);
							mErrorLayout.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	private boolean hasSameSignature(File file) {
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			// An archive that cannot be parsed, or that carries no signatures, is rejected at
			// once.
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(
					mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			// Accepts only an archive with this app's package name whose signature array equals
			// the installed one element by element.
			return mContext.getPackageName().equals(archive.packageName)
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void installApk(File file) {
		if (file.exists()) {
			if (!hasSameSignature(file)) {
				Log.e("tag", "apk signature mismatch");
				// A rejected file is removed and no installer is started.
				file.delete();
				return;
			}
			Intent i = new Intent(Intent.ACTION_VIEW);
			// Needed because mContext may not be an Activity when startActivity runs.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setDataAndType(Uri.parse("file://" + file.toString()),
					"application/vnd.android.package-archive");
			mContext.startActivity(i);
		}
	}

	@Override
	public void onBackPressed() {
		// Back never closes the dialog itself; every path ends by showing the exit prompt.
		if (mProgressLayout.isShown()) {
			mHttpHandler.cancel(true);
			mProgressLayout.setVisibility(View.GONE);
			mDownloading = true;
		} else if (mErrorLayout.isShown()) {
			mErrorLayout.setVisibility(View.GONE);
			mDownloading = false;
		}
		mExitLayout.setVisibility(View.VISIBLE);
	}
}
