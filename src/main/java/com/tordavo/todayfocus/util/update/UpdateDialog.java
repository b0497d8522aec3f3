/*
 * Update prompt that either asks the server for a newer version or shows one it was given. With no
 * app URL it posts the installed version code to UPDATE_URL, and VersionHandler either fills in
 * the update message or shows the latest-version layout. With a URL it shows the message at once.
 * Pressing update hands the URL to DownloadDialog for forced updates and to DownloadService
 * otherwise, and a per-version preference records "don't remind again". In forced mode the dialog
 * cannot be cancelled, and its second button quits the app.
 */
package com.tordavo.todayfocus.util.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.PreferencesConfig;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 版本更新弹出框
 * 
 */
public class UpdateDialog extends AlertDialog {
	public static final String UPDATE_URL = "https://www.newsapp.example/api5/sys/appVersion";

	public interface OnItemClickListener {
		void onItemClick(String text);
	}

	private View mView;
	private Context mContext;
	private String mMessage;
	private String mAppURL;
	private int mCode; // 版本编码
	private boolean mForcedUpdate = false; // 是否强制升级

	public UpdateDialog(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Used when the version is already known; a non-empty appURL skips the server check in
	 * onCreate.
	 */
	public UpdateDialog(Context context, String message, String appURL,
			int code, boolean forcedUpdate) {
		super(context);
		mContext = context;
		mMessage = message;
		mAppURL = appURL;
		mCode = code;
		mForcedUpdate = forcedUpdate;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = LayoutInflater.from(getContext()).inflate(R.layout.update_check_dialog, null);
		setContentView(mView);
		setCanceledOnTouchOutside(true);
		// An empty or null URL means the first constructor was used.
		if (TextUtils.isEmpty(mAppURL)) {
			checkUpdate();
		} else {
			update(mMessage, mAppURL, mCode);
		}
	}

	private void checkUpdate() {

		try {
			Context context = getContext();
			PackageInfo pkg = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			final int versionCode = pkg.versionCode;

			HashMap<String, Object> map = new HashMap<String, Object>();
			// Sends the platform value 1 with the installed version code; if getPackageInfo
			// throws, nothing is posted and the layouts stay as they were.
			map.put("platform", 1);
			map.put("version", versionCode);
			HttpUtil.post(context, UPDATE_URL, map, new VersionHandler());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	protected void update(String content, final String appURL, final int code) {

		// Hides the checking and latest-version layouts, which share this one view, and shows the
		// message layout.
		mView.findViewById(R.id.check_version_layout).setVisibility(View.GONE);
		mView.findViewById(R.id.lastest_version_layout).setVisibility(
				View.GONE);
		mView.findViewById(R.id.update_message_dialog).setVisibility(
				View.VISIBLE);

		// 服务器显示最新的版本更新内容
		if (!TextUtils.isEmpty(content)) {
			TextView updateContent = (TextView) mView
					.findViewById(R.id.update_content);
			updateContent.setText(content);
		}

		CheckBox tipCheckBox = (CheckBox) mView.findViewById(R.id.tipCheckBox);
		// Forced updates cannot be skipped, so the "don't remind" box is hidden.
		if (mForcedUpdate) {
			tipCheckBox.setVisibility(View.GONE);
		}

		final PreferencesConfig config = MyApplication.getInstance().getPreferencesConfig();
		tipCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// 按版本编码记住用户是否选择了“不再提醒”
				config.setBool(code + "", isChecked);
			}
		});
		
		mView.findViewById(R.id.update_btn).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Context context = getContext();
				dismiss();
				if (mForcedUpdate) {
					// The static URL is set before the dialog is constructed because its
					// constructor and onCreate read it.
					DownloadDialog.mDownloadURL = appURL;
					DownloadDialog dialog = new DownloadDialog(context);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				} else {
					DownloadService.mDownloadURL = appURL;
					context.startService(new Intent(context,DownloadService.class));
					Toast.makeText(context, "正在后台下载APP,可在通知栏查看下载进度",Toast.LENGTH_LONG).show();
				}
			}
		});

		Button cancelButton = (Button) mView.findViewById(R.id.cancel_btn);
		// Forced mode also blocks back and outside taps, so updating or quitting are the only ways
		// out.
		if (mForcedUpdate) {
			cancelButton.setText("退出应用");
			setCanceledOnTouchOutside(false);
			setCancelable(false);
		}

		cancelButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mForcedUpdate) {
					// mContext must be an Activity here, or the cast throws; finishAffinity closes
					// it and the activities below it in the task that share its affinity.
					dismiss();
					((Activity) mContext).finishAffinity();
				} else {
					dismiss();
				}
			}
		});

	}

	// 检查最新版本请求
	class VersionHandler extends HttpResponseHandler {
		@Override
		public void onSuccess(String content) {
			try {
				JSONObject json = new JSONObject(content);
				int status = json.optInt("status");
				boolean shown = false;
				// Status 1 with non-empty data carries a newer version. Anything else, or a version
				// the user chose to skip, shows the "latest version" layout.
				if (status == Common.SUCCESS) {
					String data = json.optString("data");
					if (!TextUtils.isEmpty(data)) {
						Version version = JsonUtil.toBean(data, Version.class);

						// 不需要强制更新
						mForcedUpdate = false;

						// 缓存中查询用户是否选择了“不在提醒”
						// 根据该版本的编码(version.getVersion())取出用户的选择
						PreferencesConfig config = MyApplication.getInstance().getPreferencesConfig();
						// The preference key is the version code as a string, the same key the
						// checkbox writes in update.
						boolean isCheck = config.getBool(version.getVersion() + "");
						if (!isCheck) { // 如果用户没有选择“不在提醒”，就弹出提示窗。
							update(version.getDescription(), version.getPath(),version.getVersion());
							shown = true;
						}
					}
				}
				if (!shown) {
					// Also reached when data is empty or the user muted this version.
					mView.findViewById(R.id.check_version_layout).setVisibility(View.GONE);
					mView.findViewById(R.id.lastest_version_layout).setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				// A parse failure leaves the layouts unchanged.
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable failInfo) {
			super.onFailure(failInfo);
			
			// Shows a generic toast only if HttpUtil has not already shown one for this failure,
			// then closes the dialog.
			if (!HttpUtil.hasShowErrorToast(failInfo)) {
				Toast.makeText(mContext, "网络请求异常，请稍后再试", Toast.LENGTH_LONG).show();
			}

			dismiss();
		}
	}
}
