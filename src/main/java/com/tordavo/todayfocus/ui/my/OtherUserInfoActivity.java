/*
 * Shows another user's profile, found by the userId intent extra, and lets the viewer follow or
 * unfollow them, open their articles or posts, or start a private chat. onCreate binds the views,
 * then loadData requests the profile. UserInfoHandler parses the reply into otherUser, and
 * updateUserInfo fills the views from it. otherUser stays null until that reply arrives, so
 * following and the article and post rows wait for it. Follow requests go through follow and
 * FollowHandler, which updates the fan count, button text and follow flag in place when the server
 * reports success.
 */
package com.tordavo.todayfocus.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.Message;
import com.tordavo.todayfocus.model.OtherUserInfo;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.ui.LoginActivity;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;

import org.json.JSONObject;

public class OtherUserInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Intent extra key for the profile owner's id; the same key carries the id on to
	 * OtherArticleActivity and MyPostActivity.
	 */
	public static final String USER_ID = "userId";
	
	private ImageView avatar;
	private TextView followCountTxt;
	private TextView fanCountTxt;
	private TextView nicknameTxt;
	private TextView introduceTxt;
	private Button followBtn;
	
	private String userId;
	private DisplayImageOptions.Builder builder;
	private DisplayImageOptions options;
	/**
	 * Profile parsed from the server reply; null until UserInfoHandler succeeds, then changed in
	 * place by FollowHandler after each follow change.
	 */
	private OtherUserInfo otherUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_user_info);
		initView();
		// Read before loadData because the request sends it as yid; follow and the chat message
		// reuse it later.
		userId = getIntent().getStringExtra(USER_ID);
		loadData();
	}
	
	public void initView() {
		followCountTxt = (TextView) findViewById(R.id.followCountTxt);
		fanCountTxt = (TextView) findViewById(R.id.fanCountTxt);
		nicknameTxt = (TextView) findViewById(R.id.nicknameTxt);
		introduceTxt = (TextView) findViewById(R.id.introduceTxt);
		avatar = (ImageView) findViewById(R.id.avatar);
		
		findViewById(R.id.contactBtn).setOnClickListener(this);
		
		followBtn = (Button) findViewById(R.id.followBtn);
		followBtn.setOnClickListener(this);
	}
	
	private void updateUserInfo() {
		// Corner radius is half of 90dp in pixels, so at density 2.0 it is 90 * 2 / 2 = 90px; the
		// int cast drops any fraction.
		int radius = (int) (90 * (getResources().getDisplayMetrics().density) / 2);
		builder = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).displayer(new RoundedBitmapDisplayer(radius));
		options = builder.build();
		// An empty image URL or an empty nickname leaves that view as the layout set it.
		if (!TextUtils.isEmpty(otherUser.getFiles())) {
			ImageLoader.getInstance().displayImage(otherUser.getFiles(), avatar, options);
		}
		String nickname = otherUser.getNickname();
		if (!TextUtils.isEmpty(nickname)) {
			nicknameTxt.setText(nickname);
		}
		introduceTxt.setText(otherUser.getDescription());
		followCountTxt.setText("" + otherUser.getGuanzhu());
		fanCountTxt.setText("" + otherUser.getFensi());
		// -1 is the only flag value that shows 关注; any other value shows 取消关注, matching the status
		// that onClick picks.
		String followTxt = otherUser.getIsGuanzhu() == -1? "关注" : "取消关注";
		followBtn.setText(followTxt);
		
		// These rows become clickable only after profile data has loaded, because this method runs
		// from UserInfoHandler.
		findViewById(R.id.articleLayout).setOnClickListener(this);
		findViewById(R.id.postLayout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.articleLayout:
			Intent intent = new Intent(context, OtherArticleActivity.class);
			intent.putExtra(USER_ID, userId);
			startActivity(intent);
			break;
		case R.id.postLayout:
			Intent postIntent = new Intent(context, MyPostActivity.class);
			postIntent.putExtra(USER_ID, userId);
			startActivity(postIntent);
			break;
		case R.id.contactBtn:
			/* 私信消息 */
			User user = MyApplication.getInstance().getLoginUser();
			if (user == null) {
				Intent loginIntent = new Intent(context, LoginActivity.class);
				startActivity(loginIntent);
				return;
			}
			// The chat target carries the id from the intent and, once the profile has loaded, its
			// nickname; ChatActivity receives it under the message extra.
			Message message = new Message();
			message.setUid(userId);
			if (otherUser != null) {
				message.setNickname(otherUser.getNickname());
			}
			Intent chatIntent = new Intent(context, ChatActivity.class);
			chatIntent.putExtra("message", message);
			startActivity(chatIntent);
			break;
		case R.id.followBtn:
			//关注、取消关注
			if (otherUser == null) {
				break;
			}
			// Flag -1 sends followStatus 1 and any other value sends 2; FollowHandler uses the
			// same number to adjust the fan count and the button text.
			int followStatus = otherUser.getIsGuanzhu() == -1? 1 : 2;
			follow((Button) v, userId, followStatus);
			break;
		}
	}
	/**
	 * Needs a login, and without one it opens LoginActivity and sends nothing. The request holds
	 * only the token and target id; followStatus stays with FollowHandler to read the result.
	 */
	private void follow(final Button button, String userId, final int followStatus) {
		User user = MyApplication.getInstance().getLoginUser();
		if (user == null) {
			Intent loginIntent = new Intent(context, LoginActivity.class);
			startActivity(loginIntent);
		} else {
			String url = "https://www.newsapp.example/api5/user/relations";
			HashMap<String, String> requestMap = new HashMap<String, String>();
			requestMap.put("token", user.getToken());
			requestMap.put("yid", userId);
			HttpUtil.post(context, url, requestMap, new FollowHandler(button, followStatus));
		}
	}
	private void loadData() {
		String url = "https://www.newsapp.example/api5/user/othercenter";
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		User user = MyApplication.getInstance().getLoginUser();
		// Anonymous viewers send no token, so the profile is requested with only yid, limit and
		// page 1.
		String tokenStr = "";
		if (user != null) {
			tokenStr = user.getToken();
			requestMap.put("token", tokenStr);
		}
		requestMap.put("yid", userId);
		requestMap.put("limit", Common.PAGE_SIZE);
		requestMap.put("page", 1);
		
		HttpUtil.post(context, url, requestMap, new UserInfoHandler());
	}
	private class FollowHandler extends HttpResponseHandler {
		private Button button;
		private int followStatus;
		public FollowHandler(Button button, int followStatus) {
			this.button = button;
			this.followStatus = followStatus;
		}
		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject jsonO = new JSONObject(content);
			int status = jsonO.optInt("status");
			String data = jsonO.optString("data");
			switch(status) {
			case Common.SUCCESS:
				String followTxt = followStatus == 1?  "取消关注" : "关注";
				/* 更新粉丝数 */
				int fansCount = otherUser.getFensi();
				// otherUser is non-null here because onClick calls follow only after the profile
				// has loaded; with 12 fans, status 1 makes 13 and status 2 makes 11.
				otherUser.setFensi(followStatus == 1? fansCount + 1 : fansCount - 1);
				fanCountTxt.setText("" + otherUser.getFensi());
				
				// Negating the flag below turns -1 into 1 and 1 into -1, so the next click in
				// onClick picks the opposite status.
				button.setText(followTxt);
				// 改变关注状态（即关注->取消关注或取消关注->关注）
				otherUser.setIsGuanzhu(-otherUser.getIsGuanzhu());
				break;
			default:
				// On a non-success status, any message in data is shown as a toast; an empty data
				// string is ignored.
				if (!TextUtils.isEmpty(data)) {
					((BaseActivity)context).showToast(data);
				}
				break;
			}
		}
		@Override
		public void onFailure(Throwable error) {
			// Toasts only when HttpUtil has not already shown a message for this error.
			if (!HttpUtil.hasShowErrorToast(error)) {
				String followTxt = followStatus == 1?  "取消关注" : "关注";
				Toast.makeText(context, followTxt + "失败", Toast.LENGTH_LONG).show();
			}
		}
	}
	private class UserInfoHandler extends HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject jsonO = new JSONObject(content);
			int status = jsonO.optInt("status");
			String data = jsonO.optString("data");
			switch(status) {
			case Common.SUCCESS:
				// data is a JSON string mapped to OtherUserInfo; updateUserInfo has to run after
				// this assignment because it reads otherUser.
				otherUser = JsonUtil.toBean(data, OtherUserInfo.class);
				updateUserInfo();
				break;
			default:
				if (!TextUtils.isEmpty(data)) {
					showToast(data);
				}
				break;
			}
		}
		@Override
		public void onFailure(Throwable error) {
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "获取数据失败", Toast.LENGTH_LONG).show();
			}
		}
	}
}
