package com.tordavo.todayfocus.ui.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.ChatMsg;
import com.tordavo.todayfocus.model.ChatUserInfo;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.L;
import com.tordavo.todayfocus.util.UploadImage;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.LoadNullLayout;
import com.tordavo.todayfocus.view.ReportDialog;
import com.tordavo.todayfocus.view.chatListView.ChatListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class ChatActivity extends BaseActivity implements View.OnClickListener,
		ChatListView.IXListViewListener {
	public static final String MESSAGE = "message";
	private static final int TYPE_TEXT = 1;
	private static final int TYPE_IMG = 2;

	private EditText replyEdt;
	private ChatListView listView;
	private LoadNullLayout loadNullLayout;
	private View loadFailLayout,loadingLayout, replyBtn;
	private String userId, nickname,token;

	private ChatAdapter adapter;
	private List<ChatMsg> chatMsgList = new ArrayList<ChatMsg>();

	// 定时拉取未读消息
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MSG) {
				isNewestMsg = true;
				loadNoReadData();
				handler.sendEmptyMessageDelayed(MSG, delayMillis);
			}
		}
	};
	private boolean mLoading;
	protected long delayMillis = 3000;
	private static final int MSG = 2342;
	private boolean isNewestMsg = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		initView();

		// 得到消息对象
		Serializable serializable = getIntent().getSerializableExtra(MESSAGE);
		if (serializable instanceof com.tordavo.todayfocus.model.Message) {
			com.tordavo.todayfocus.model.Message message = (com.tordavo.todayfocus.model.Message) serializable;
			userId = message.getUid();
			nickname = message.getNickname();
		}

		token = MyApplication.getInstance().getLoginUser().getToken();
		
		if (!TextUtils.isEmpty(userId)) {
			loadFirstPageData();
			handler.sendEmptyMessageDelayed(MSG, delayMillis);
		} else {
			showToast("用户不存在");
			finish();
		}

		uploadImage = new UploadImage(context, new UploadImage.Callback() {
			@Override
			public void onSuccess(String url) {
				L.i("onSuccess url:" + url);
				sendMsg(TYPE_IMG, url);
			}
		});
		TextView titleTxt = (TextView) findViewById(R.id.titleTxt);
		titleTxt.setText(nickname);
	}

	private UploadImage uploadImage;

	public void contentShare(View view) {
	}

	public void initView() {
		replyEdt = (EditText) findViewById(R.id.replyEdt);
		replyEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				replyBtn.setEnabled(s.length() != 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		replyBtn = findViewById(R.id.replyBtn);
		replyBtn.setOnClickListener(this);
		findViewById(R.id.reportBtn).setOnClickListener(this);
		findViewById(R.id.cameraBtn).setOnClickListener(this);
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = (LoadNullLayout) findViewById(R.id.view_load_null);
		loadNullLayout.setData("暂无聊天记录", null, null, null);
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);
		loadingLayout = this.findViewById(R.id.view_loading);

		listView = (ChatListView) findViewById(R.id.xListView1);
		listView.setVisibility(View.GONE);
		adapter = new ChatAdapter(context);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reportBtn:
			new ReportDialog(context, userId).show();
			break;
		case R.id.view_load_null:
		case R.id.view_load_fail:
			loadFirstPageData();
			break;
		case R.id.cameraBtn:
			if (uploadImage != null) {
				uploadImage.showChooseDialog();
			}
			break;
		case R.id.replyBtn:
			String content = replyEdt.getText().toString();
			sendMsg(TYPE_TEXT, content);
			break;
		default:
			break;
		}
	}

	public void loadFirstPageData() {
		loadingLayout.setVisibility(View.VISIBLE);
		listView.reset();
		listView.setCurrentPage(1);
		listView.setVisibility(View.GONE);
		loadData(listView.getCurrentPage());
	}

	/**
	 * 加载聊天记录
	 * 
	 * @param page
	 */
	public void loadData(int page) {
		mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("yid", userId);
		requestMap.put("token", token);
		requestMap.put("page", page);
		requestMap.put("limit", Common.PAGE_SIZE);
		
		HttpUtil.post(context,"https://www.chatapp.example/api5/message/message", requestMap,new ChatMsgListHandler());

	}
	
	/**
	 * 加载未读消息
	 */
	public void loadNoReadData() {
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("yid", userId);
		requestMap.put("token", token);
		
		HttpUtil.post(context,"https://www.chatapp.example/api5/message/noReadList", requestMap,new NoReadListHandler());

	}

	@Override
	public void onLoadMore() {
		if (mLoading == false) {
			loadData(listView.getCurrentPage());
		}
	}

	/**
	 * 
	 * @param contentType
	 *            内容类型：1文字，2图片
	 * @param content
	 *            内容
	 */
	private void sendMsg(int contentType, String content) {
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("token", token);
		requestMap.put("yid", userId);
		requestMap.put("contentType", contentType);
		requestMap.put("content", content);
		
		HttpUtil.post(context,"https://www.chatapp.example/api5/message/sendMessage", requestMap,new SendMsgHandler(contentType, content));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (uploadImage != null) {
			uploadImage.onActivityResult(requestCode, resultCode, data);
		}
	}

	private class ChatMsgListHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			int status = object.optInt("status");
			switch (status) {
			case Common.SUCCESS:
				loadFailLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);

				JSONObject dataObject = object.optJSONObject("data");
				int pageCount = dataObject.getJSONObject("page").getInt(
						"pageTotal");
				listView.setPageCount(pageCount);

				String listStr = dataObject.getString("list");
				if (dataObject.has("info")) {
					String infoStr = dataObject.getString("info");
					List<ChatUserInfo> userInfoList = JsonUtil.toBeanList(
							infoStr, new TypeToken<List<ChatUserInfo>>() {
							});
					adapter.setUserInfo(userInfoList);
				}

				final List<ChatMsg> msgList = JsonUtil.toBeanList(listStr,
						new TypeToken<List<ChatMsg>>() {
						});
				if (msgList != null && msgList.size() != 0) {
					for (ChatMsg chatMsg : msgList) {
						chatMsgList.add(0, chatMsg);
					}
				}

				loadNullLayout
				.setVisibility(chatMsgList.size() == 0 ? View.VISIBLE
						: View.GONE);
				listView.update(true);
				if (!listView.isShown()) {
					listView.setVisibility(View.VISIBLE);
				}

				if (listView.getCurrentPage() == 1) {
					adapter.clear();
					adapter.addAll(chatMsgList);
					adapter.notifyDataSetChanged();
					if (!isNewestMsg) {
						listView.setSelection(listView.getCount() - 1);
					}
				} else {
					handler.postDelayed(new Runnable() {
						public void run() {
							adapter.clear();
							adapter.addAll(chatMsgList);
							listView.setSelection(msgList.size() + 1);
						}
					}, listView.getScrollDuration());
				}
				mLoading = false;
				break;
			default:
				updateFailureState(false);
				mLoading = false;
				break;
			}
		}

		private void updateFailureState(boolean networkError) {
			loadingLayout.setVisibility(View.GONE);
			if (adapter.isEmpty()) {
				if (networkError) {
					loadFailLayout.setVisibility(View.VISIBLE);
					loadNullLayout.setVisibility(View.GONE);
				} else {
					loadFailLayout.setVisibility(View.GONE);
					loadNullLayout.setVisibility(View.VISIBLE);
				}
			} else {
				loadFailLayout.setVisibility(View.GONE);
				loadNullLayout.setVisibility(View.GONE);
			}
			listView.update(false);
		}

		@Override
		public void onFailure(Throwable error) {
			updateFailureState(true);
			mLoading = false;
		}
	}
	
	private class NoReadListHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			int status = object.optInt("status");
			switch (status) {
			case Common.SUCCESS:
				loadFailLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);

				JSONObject dataObject = object.optJSONObject("data");
				int total = dataObject.getInt("total");
				
				if(total==0){
					return;
				}

				String listStr = dataObject.getString("list");

				final List<ChatMsg> msgList = JsonUtil.toBeanList(listStr,
						new TypeToken<List<ChatMsg>>() {
						});
				if (msgList != null && msgList.size() != 0) {
					for (ChatMsg chatMsg : msgList) {
						chatMsgList.add(chatMsg);
					}
				}

				adapter.clear();
				adapter.addAll(chatMsgList);
				adapter.notifyDataSetChanged();
				if(adapter.getCount()!=0){
					loadNullLayout.setVisibility(View.GONE);
				}
				
				break;
			default:
				break;
			}
		}
	}

	private ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@SuppressLint("NewApi")
		public void onGlobalLayout() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				replyEdt.getViewTreeObserver().removeOnGlobalLayoutListener(
						this);
			}

			listView.setSelection(listView.getCount() - 1);
		}
	};

	private class SendMsgHandler extends HttpResponseHandler {
		private String chatContent;
		private int contentType;

		public SendMsgHandler(int contentType, String content) {
			this.contentType = contentType;
			this.chatContent = content;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			int status = object.optInt("status");
			String data = object.optString("data");
			switch (status) {
			case Common.SUCCESS:
				replyEdt.setText("");

				ChatMsg chatMsg = new ChatMsg();
				chatMsg.setId(new Random().nextInt());
				chatMsg.setContent(chatContent);
				chatMsg.setContentType(contentType);
				chatMsg.setType(1);

				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String time = sdf.format(new Date());
				chatMsg.setTime(time);
				chatMsgList.add(chatMsg);

				adapter.clear();
				adapter.addAll(chatMsgList);
				adapter.notifyDataSetChanged();

				if (adapter.getCount() != 0) {
					loadNullLayout.setVisibility(View.GONE);
				}

				replyEdt.getViewTreeObserver().addOnGlobalLayoutListener(
						listener);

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
				Toast.makeText(context, "发送失败", Toast.LENGTH_LONG).show();;
			}
		}
	}
}
