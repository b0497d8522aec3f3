package com.tordavo.todayfocus.ui.my;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.ui.LoginActivity;
import com.tordavo.todayfocus.ui.memberCenter.FeedbackActivity;
import com.tordavo.todayfocus.util.L;
import com.tordavo.todayfocus.util.PreferencesConfig;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.CustomDialog;
import com.tordavo.todayfocus.view.ToggleButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;

/********
 * 用户设置
 */

public class SettingsActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView clearTxt;

	private User user;
	private View logoutLayout, logoutLine;
	private File directory;
	private  PreferencesConfig preferencesConfig;
	private ToggleButton fontBtn;
	private ToggleButton notificationBtn;
	private ToggleButton flowBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		initView();
		initData();
	}

	private void initView() {
		int[] resIds = { R.id.notificationLayout, R.id.clearLayout,R.id.fontLayout,
				R.id.fontBtn,R.id.flowLayout,
				R.id.feedbackLayout, R.id.sendLayout, R.id.logoutLayout };
		for (int resId : resIds) {
			// fontBtn is wired here. notificationBtn and flowBtn get their listeners below, so
			// each switch and its row run the same case.
			findViewById(resId).setOnClickListener(this);
		}
		fontBtn = (ToggleButton) findViewById(R.id.fontBtn);
		notificationBtn = (ToggleButton) findViewById(R.id.notificationBtn);
		notificationBtn.setOnClickListener(this);

		flowBtn = (ToggleButton) findViewById(R.id.flowBtn);
		flowBtn.setOnClickListener(this);
		clearTxt = (TextView) findViewById(R.id.clearTxt);
		logoutLayout = findViewById(R.id.logoutLayout);
		logoutLine = findViewById(R.id.logoutLine);
	}

	private void initData() {
		preferencesConfig = new PreferencesConfig(context);
		// Daily notification defaults to on when never saved. The font and flow flags use
		// getBool's own default.
		boolean everyDayNotify = preferencesConfig.getBool("everyDayNotify", true);
		notificationBtn.setChecked(everyDayNotify);

		boolean fontBig = preferencesConfig.getBool("font_big");
		fontBtn.setChecked(fontBig);

		boolean flowState = preferencesConfig.getBool("flow_state");
		flowBtn.setChecked(flowState);
		directory = ImageLoader.getInstance().getDiskCache().getDirectory();
		// Bytes divided by 1024 twice gives megabytes, so 5,242,880 bytes shows as "5.00M". The
		// division is done in float and then widened to double.
		double lengthDouble = getDirLength(directory) / 1024f / 1024f;// 单位： M
		DecimalFormat format = new DecimalFormat("0.00");
		String lengthStr = format.format(lengthDouble);
		clearTxt.setText(lengthStr + "M");

		user = MyApplication.getInstance().getLoginUser();
		// The logout row and its divider are shown only when a user is logged in.
		logoutLayout.setVisibility(user ==null?View.GONE: View.VISIBLE);
		logoutLine.setVisibility(user !=null? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fontLayout:
			case R.id.fontBtn:{
				// Flip first, then save the new checked state, so the stored flag always matches
				// the button.
				fontBtn.toggle();
				preferencesConfig.setBool("font_big", fontBtn.isChecked());
				break;
			}

			case R.id.clearLayout:
				new CustomDialog(context).setMsg("确定要清除缓存吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// This also deletes the cache directory itself. The size read just
								// after is then 0, because listFiles on a missing directory
								// returns null.
								clearDir(directory);
								double lengthDouble = getDirLength(directory)
										/ 1024f / 1024f;// 单位： M
								DecimalFormat format = new DecimalFormat("0.00");
								String lengthStr = format.format(lengthDouble);
								clearTxt.setText(lengthStr + "M");
							}
						})
						.setNegativeButton("取消", null).show();
				break;

			case R.id.flowLayout :
			case R.id.flowBtn : {
				flowBtn.toggle();
				boolean flowState = flowBtn.isChecked();
				preferencesConfig.setBool("flow_state", flowState);
				break;
			}
			case R.id.notificationLayout:
			case R.id.notificationBtn:{
				notificationBtn.toggle();
				boolean everyDayNotify = notificationBtn.isChecked();
				preferencesConfig.setBool("everyDayNotify", everyDayNotify);
				// The JPush state follows the saved flag: push resumes when it is on and stops
				// when it is off.
				if(everyDayNotify){
					JPushInterface.resumePush(this);
				}else{
					JPushInterface.stopPush(this);
				}
				break;
			}
			case R.id.feedbackLayout:
				startActivity(FeedbackActivity.class);
				break;

			case R.id.sendLayout:
				// With no app able to open a market link, startActivity throws. That is caught,
				// and a toast asks the user to install a market app.
				try {
					Uri uri = Uri.parse("market://details?id="+getPackageName());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}catch (Exception e){
					showToast("请安装Android市场APP");
					L.e(e);
				}
				break;
			case R.id.logoutLayout:
				User user = MyApplication.getInstance().getLoginUser();
				if (user == null) {
					showToast("您尚未登录");
				} else {
					new CustomDialog(context).setMsg("确定要退出账号吗？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									logout();
								}
							})
							.setNegativeButton("取消", null).show();
				}
				break;

			default:
				break;
		}
	}


	private void startActivity(Class<?> className  ){
		// This checks the user read in initData, not the current one. With no user it opens
		// LoginActivity instead of the requested screen.
		if (user == null) {
			startActivity(new Intent(context, LoginActivity.class));
		} else {
			startActivity(new Intent(this, className));
		}
	}

	private long getDirLength(File dir) {
		long length = 0;
		File[] subs = dir.listFiles();
		// A missing or unreadable directory, or an empty one, counts as 0 bytes.
		if (subs == null || subs.length == 0) {
			return 0;
		}
		int count = subs.length;
		for (int i = 0; i < count; i++) {
			if (subs[i].isFile()) {
				length += subs[i].length();
			} else {
				length += getDirLength(subs[i]);
			}
		}
		return length;
	}

	private void clearDir(File dir) {
		File[] subs = dir.listFiles();
		if (subs != null && subs.length != 0) {
			int count = subs.length;
			for (int i = 0; i < count; i++) {
				if (subs[i].isFile()) {
					subs[i].delete();
				} else {
					clearDir(subs[i]);
				}
			}
		}
		dir.delete();
	}

	private void logout() {
		HashMap<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("token", MyApplication.getInstance().getLoginUser().getToken());
		HttpUtil.post(context, "https://app-server.example/api5/user/loginout", requestMap,
				new LogoutHandler(), "正在退出登录");
	}

	private class LogoutHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			// Local sign-out happens on both success and failure, so the user is logged out here
			// even if the server call fails.
			clearData();
			finish();
		}

		@Override
		public void onFailure(Throwable error) {
			clearData();
			finish();
		}

		private void clearData() {
			// Clear the app's user first, then the stored SinaWeibo, QQ and Wechat authorizations,
			// so a later third-party login starts without a saved account.
			MyApplication.getInstance().setUser(null);
			// 清除第三方登录授权信息
			ShareSDK.initSDK(context);
			String[] names = { SinaWeibo.NAME, QQ.NAME, Wechat.NAME };
			for (int i = 0; i < names.length; i++) {
				removeDb(names[i]);
			}
			logoutLayout.setVisibility(View.GONE);
			logoutLine.setVisibility(View.GONE);

		}

		private void removeDb(String name) {
			Platform platform = ShareSDK.getPlatform(name);
			PlatformDb db = platform.getDb();
			// A platform with no stored database is skipped.
			if (db != null) {
				db.removeAccount();
			}
		}
	}

}
