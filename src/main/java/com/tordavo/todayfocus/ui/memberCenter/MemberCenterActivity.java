/*
 * Builds the member hub: profile header, activity counts, settings toggles, cache size and entry
 * points to per-user pages. Settings are read from PreferencesConfig once in onCreate and written
 * back on each toggle. onResume refreshes the header through updateUserInfo, which caches the
 * logged-in user in the user field that the click handler and the login gate later read. The
 * counts request also rewrites the stored user's nickname, email and avatar, then redraws the
 * header. Logout posts the token, then clears local login state and closes the screen whatever the
 * server returns.
 */
package com.tordavo.todayfocus.ui.memberCenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.PreferencesConfig;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.CustomDialog;
import com.tordavo.todayfocus.view.ShareDialog;
import com.tordavo.todayfocus.view.ToggleButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 会员中心
 * 
 */
public class MemberCenterActivity extends BaseActivity implements View.OnClickListener{
		
	private ImageView avatar;
	private TextView nicknameTxt;
	private TextView questionCountTxt,commentCountTxt,replyCountTxt;
	private ToggleButton notifyBtn,fontBtn,flowBtn;
	private TextView clearDataTxt;
	private Button contributeBtn;
	private View logoutBtn;
	/**
	 * Snapshot of the logged-in user, set by updateUserInfo and reset during logout; null routes
	 * gated clicks to the login screen.
	 */
	private User user;	
	private PreferencesConfig preferencesConfig;
	/**
	 * Disk cache directory of the image loader; it is measured for the size label and wiped by the
	 * clear-cache dialog.
	 */
	private File directory;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_center);
		
		initView();
		initData();
	}
	
	private void initView()
	{
		avatar = (ImageView)findViewById(R.id.avatar);
		nicknameTxt = (TextView)findViewById(R.id.nicknameTxt);
		
		findViewById(R.id.userInfoLayout).setOnClickListener(this);
		findViewById(R.id.myAskBtn).setOnClickListener(this);
		findViewById(R.id.myReplyBtn).setOnClickListener(this);
		findViewById(R.id.myCommentBtn).setOnClickListener(this);
		
		questionCountTxt = (TextView)findViewById(R.id.questionCountTxt);
		commentCountTxt = (TextView)findViewById(R.id.commentCountTxt);
		replyCountTxt = (TextView)findViewById(R.id.replyCountTxt);
		
		findViewById(R.id.notifyLayout).setOnClickListener(this);
		notifyBtn = (ToggleButton)findViewById(R.id.notifyBtn);
		notifyBtn.setOnClickListener(this);
		
		findViewById(R.id.fontLayout).setOnClickListener(this);
		fontBtn = (ToggleButton)findViewById(R.id.fontBtn);
		fontBtn.setOnClickListener(this);
		
		findViewById(R.id.feedbackBtn).setOnClickListener(this);
		
		findViewById(R.id.clearLayout).setOnClickListener(this);
		clearDataTxt = (TextView)findViewById(R.id.clearDataTxt);
		
		findViewById(R.id.feedbackBtn).setOnClickListener(this);
		
		findViewById(R.id.flowLayout).setOnClickListener(this);
		flowBtn = (ToggleButton)findViewById(R.id.flowBtn);
		flowBtn.setOnClickListener(this);
		
		logoutBtn = findViewById(R.id.logoutBtn);
		logoutBtn.setOnClickListener(this);
		
		contributeBtn = (Button)findViewById(R.id.contributeBtn);
		contributeBtn.setOnClickListener(this);
		
		findViewById(R.id.shareBtn).setOnClickListener(this);
	}
	
	private void initData()
	{
		preferencesConfig = new PreferencesConfig(context);
		// Daily notification defaults to on when it was never saved; the other two toggles use the
		// single-argument getBool default.
		boolean everyDayNotify = preferencesConfig.getBool("everyDayNotify", true);
		notifyBtn.setChecked(everyDayNotify);
		
		boolean fontBig = preferencesConfig.getBool("font_big");
		fontBtn.setChecked(fontBig);
		
		boolean flowState = preferencesConfig.getBool("flow_state");
		flowBtn.setChecked(flowState);
		
		// 获取图片缓存目录
		directory = ImageLoader.getInstance().getDiskCache().getDirectory();
		// Bytes are divided by 1024 twice and printed with two decimals, so 3,145,728 bytes shows
		// as 3.00M and an empty cache as 0.00M.
		double lengthDouble = getDirLength(directory)/1024.f/1024.f;
		java.text.DecimalFormat  myformat=new java.text.DecimalFormat("0.00");    
		String lengthStr = myformat.format(lengthDouble);
		clearDataTxt.setText(lengthStr + "M");
	}
	
	/**
	 * Sums file sizes recursively through subdirectories. listFiles returns null for a path that
	 * is not a readable directory, and that path counts as zero, as does an empty directory.
	 */
	private long getDirLength(File dir) {
		long length = 0;
		File[] files = dir.listFiles();
		if (files == null || files.length == 0) {
			return length;
		}
		for (File file : files) {
			if (file.isFile()) {
				length += file.length();
			} else {
				length += getDirLength(file);
			}
		}
		return length;
	}
	
	/**
	 * Deletes files depth-first and then the directory itself. Delete results are not checked, so
	 * the size recomputed afterwards is what shows what remained.
	 */
	private void clearDir(File dir)
	{		
		File[] files = dir.listFiles();
		if (files != null && files.length != 0) {
			for (File file : files) {
				if (file.isFile()) {
					file.delete();
				} else {
					clearDir(file);
				}
			}
		}
		dir.delete();
	}
	
	
	
	private DisplayImageOptions options;	
	private DisplayImageOptions.Builder builder;
	/**
	 * Called from onResume and again after the counts response updates the stored user. When no
	 * one is logged in it only hides the logout button and leaves the header as it was.
	 */
	private void updateUserInfo()
	{
		user = MyApplication.getInstance().getLoginUser();		
		logoutBtn.setVisibility(user ==null ? View.GONE : View.VISIBLE);
		if(user != null)
		{			
			float density = getResources().getDisplayMetrics().density;
			// Corner radius is half of 80 dp in pixels; for example, density 3.0 gives 120 px.
			int avatarImageCorner = (int) (80 * density / 2);			
	        builder = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)  // 本地缓存
			.displayer(new RoundedBitmapDisplayer(avatarImageCorner));  // 圆角
	        options = builder.build();
	        
	        // 用户头像
			String img = user.getFiles();			
			// The header keeps its current image and text when the avatar URL or nickname is
			// empty.
			if(!TextUtils.isEmpty(img))
			{
				ImageLoader.getInstance().displayImage(user.getFiles(), avatar,options);
			}
			String nickname = user.getNickname();
			if(!TextUtils.isEmpty(nickname))
			{
				nicknameTxt.setText(nickname);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.userInfoLayout:
			startActivity(UserInfoUpdateActivity.class);
			break;
		case R.id.myAskBtn:
			startActivity(MyQuestionActivity.class);
			break;
		case R.id.myCommentBtn:
			startActivity(MyCommentActivity.class);
			break;
		case R.id.myReplyBtn:
			startActivity(MyReplyActivity.class);
			break;
		case R.id.contributeBtn:
			startActivity(ContributeActivity.class);
			break;
		// The row and the switch share one case, so tapping either flips the switch once, and the
		// new state is saved at once.
		case R.id.fontLayout:
		case R.id.fontBtn:
			fontBtn.toggle();
			preferencesConfig.setBool("font_big", fontBtn.isChecked());
			break;
		case R.id.notifyLayout:
		case R.id.notifyBtn:
			notifyBtn.toggle();	
			boolean everyDayNotify = notifyBtn.isChecked();
			preferencesConfig.setBool("everyDayNotify", everyDayNotify);
			// Push is resumed or stopped in the same step as the saved preference, so the two
			// match the switch.
			if(everyDayNotify)
			{
				JPushInterface.resumePush(this);
			}
			else
			{
				JPushInterface.stopPush(this);
			}
			break;
		case R.id.clearLayout:			
			new CustomDialog(context).setMsg("确定要清除缓存吗？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The size is recomputed rather than set to zero. Because clearDir also
					// removes the directory, listFiles then returns null and the label reads
					// 0.00M.
					clearDir(directory);					
					double lengthDouble = getDirLength(directory)/1024.f/1024.f;
					java.text.DecimalFormat  myformat=new java.text.DecimalFormat("0.00");    
					String lengthStr = myformat.format(lengthDouble);
					clearDataTxt.setText(lengthStr + "M");
				}
			})
			.setNegativeButton("取消", null)		
			.show();			
			break;
		case R.id.flowLayout:
		case R.id.flowBtn:
			flowBtn.toggle();	
			boolean flowState = flowBtn.isChecked();
			preferencesConfig.setBool("flow_state", flowState);
			break;
		case R.id.shareBtn:
			ShareDialog dialog = new ShareDialog(context);
			String detailURL = "http://m.newsapp.example/app.php";
			String imagePath = dialog.getImagePath(R.drawable.logo180x180);
			dialog.setContent("今日看点APP下载", "中美生活资讯平台", null, imagePath, detailURL);
			dialog.show();
			break;
		// Feedback opens through the Intent overload, so it is not behind the login gate used by
		// the other entries.
		case R.id.feedbackBtn:
			startActivity(new Intent(this, FeedbackActivity.class));
			break;			
		case R.id.logoutBtn:
			// Checks the user cached at the last updateUserInfo. With none, a toast is shown and
			// no request or dialog follows.
			if(user == null)
			{
				showToast("您尚未登录");
			}			
			else
			{
				new CustomDialog(context).setMsg("确定要退出账号吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						logout();
					}
				})
				.setNegativeButton("取消", null)		
				.show();				
			}			
			break;
		}
	}
	
	/**
	 * Login gate for per-user pages: with no cached user it opens LoginActivity instead of the
	 * requested class. Overload resolution by parameter type sends Intent arguments to the
	 * framework method and Class arguments here.
	 */
	private void startActivity(Class<?> className){
		if(user==null){
			startActivity(new Intent(context, LoginActivity.class));
		}else{
			startActivity(new Intent(this, className));				
		}
	}
	
	private void logout()
	{
		HashMap<String,String> requestMap = new HashMap<String,String>();
		// Relies on user being non-null, which the logout click checks before it shows the confirm
		// dialog.
		requestMap.put("token", user.getToken());
		HttpUtil.post(context, "https://www.newsapp.example/api5/user/loginout", requestMap, new LogoutHandler(),"正在退出登录");
	}
	
	private class LogoutHandler extends HttpResponseHandler
	{
		/**
		 * Success and failure run the same cleanup, so the device is signed out locally even when
		 * the server call fails.
		 */
		@Override
		public void onSuccess(String content) throws Exception 
		{
			clearData();
			finish();
		}
		
		@Override
		public void onFailure(Throwable error) {
			clearData();
			finish();
		}
		
		/**
		 * Clears the application's login user and removes the stored accounts of the three social
		 * platforms. It then re-reads the now-empty user into the field, so later gate checks see
		 * no login, and resets the header to the default avatar and signed-out text.
		 */
		private void clearData()
		{
			MyApplication application = MyApplication.getInstance();
			application.setUser(null);
			// The SDK is initialised before removeDb calls getPlatform.
			ShareSDK.initSDK(context);
	        String[] platformNames = {SinaWeibo.NAME,QQ.NAME,Wechat.NAME};
	        for(int i=0;i<platformNames.length;i++)
	        {
	        	removeDb(platformNames[i]);
	        }
			
			// 清空缓存和界面显示数据
			user =  application.getLoginUser();
			avatar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        	avatar.setImageResource(R.drawable.center_avatar);
			nicknameTxt.setText("尚未登录");
		}
		
		// 清除登录信息
        private void removeDb(String platformName)
        {
        	Platform platform = ShareSDK.getPlatform(platformName);
    		PlatformDb platformDb = platform.getDb();    		
    		// A platform with no stored account database is skipped.
    		if(platformDb != null)
    		{
    			platformDb.removeAccount();                                                                  	
    		}
        }
	}

	@Override
	protected void onResume() {		
		super.onResume();
		// Both run on every resume, so returning from login or profile editing shows current data.
		updateUserInfo();
		updateUserCount();
	}
	
	/** 刷新个人统计数据 */
	private void updateUserCount()
	{
		// This local variable hides the field. When signed out no request is sent and the counts
		// keep their last text.
		User user = MyApplication.getInstance().getLoginUser();
		if(user != null)
		{			
			HashMap<String,String> requestMap = new HashMap<String,String>();		
			requestMap.put("token", user.getToken());			
			HttpUtil.post(context, "https://www.newsapp.example/api5/question/countUserInfo", requestMap, new CommitFeedbackHandler());			
		}
	}
	
	/**
	 * Handles the counts response. Only a success status with a non-empty data string changes
	 * anything; other statuses are ignored.
	 */
	private class CommitFeedbackHandler extends HttpResponseHandler
	{
		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			int status = object.optInt("status");
			String data = object.optString("data");	
			switch (status) {
			case Common.SUCCESS:
				if(!TextUtils.isEmpty(data))
				{
					// data arrives as a JSON string and is parsed again; optInt gives 0 for a
					// missing total.
					JSONObject dataObject = new JSONObject(data);
					int myQuestionTotal = dataObject.optInt("myQuestionTotal");
					int myCommentTotal = dataObject.optInt("myCommentTotal");
					int myAnswerTotal = dataObject.optInt("myAnswerTotal");
					
					// 更新保存的用户信息
					MyApplication instance = MyApplication.getInstance();
					User user = instance.getLoginUser();
					// optString yields an empty string for a missing key, so a missing nickname or
					// avatar is stored empty. updateUserInfo then leaves the displayed value
					// unchanged.
					user.setNickname(dataObject.optString("nickname"));
					user.setEmail(dataObject.optString("email"));
					user.setFiles(dataObject.optString("files"));
					instance.setUser(user);
					
					// 更新界面显示数据
					questionCountTxt.setText(myQuestionTotal + "");
					commentCountTxt.setText(myCommentTotal + "");
					replyCountTxt.setText(myAnswerTotal + "");
					
					// 更新用户界面显示信息
					updateUserInfo();
				}
				break;
			}			
		}
		
		@Override
		public void onFailure(Throwable error) {
			if(!HttpUtil.hasShowErrorToast(error))
			{
				
			}
		}			
	}

	

}
