/*
 * Shows the details of one event, identified by the id passed in the launching intent. The page
 * fetches the event over HTTP, then fills in a header image, title, time, place, fee and capacity,
 * and renders the HTML body in a WebView. It also lists comments with paged loading, opens share,
 * comment and sign-up screens, and can show web video fullscreen. DetailHandler and
 * MoreCommentHandler write the shared fields detail, mPage and the footer state. A Handler drives
 * two delayed steps: hiding the loading overlays after a load, and cleaning up after the page is
 * closed.
 */
package com.tordavo.todayfocus.ui.circle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.ActivitysDetail;
import com.tordavo.todayfocus.model.Comment;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.ui.LoginActivity;
import com.tordavo.todayfocus.ui.MainActivity;
import com.tordavo.todayfocus.ui.SplashActivity;
import com.tordavo.todayfocus.ui.newsDetail.CommentSubDialog;
import com.tordavo.todayfocus.ui.newsDetail.ImageShowActivity;
import com.tordavo.todayfocus.ui.newsDetail.NewsDetailCommentAdapter;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.PreferencesConfig;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.CustomListView;
import com.tordavo.todayfocus.view.CustomScrollView;
import com.tordavo.todayfocus.view.CustomScrollView.OnLoadMoreListener;
import com.tordavo.todayfocus.view.ShareDialog;
import com.tordavo.todayfocus.view.listView.XListViewFooter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 活动详情
 * 
 */

public class ActivitysDetailActivity extends BaseActivity implements
		OnClickListener, OnLoadMoreListener {

	/**
	 * Intent extra key that carries the event id; initData finishes the activity when it is empty.
	 */
	public static final String ACTIVITY_ID = "activity_id";
	public static final int MSG_DESTROY = 5431;
	public static final int MSG_SHOW = 3242;

	public String activity_id;

	private DisplayImageOptions options;

	private CustomListView commentListView;
	private NewsDetailCommentAdapter adapter;

	private TextView activitysdetail_title;
	private XListViewFooter footer;
	private ImageView image;
	private WebView webView;
	private MyChromeClient chromeClient;
	private CustomScrollView scrollView;
	private ViewGroup containerLayout, baseLayout;
	private CommentSubDialog commentSubDialog;

	private Button joinBtn;
	private ActivitysDetail detail;

	private int fontSize = 13;
	private View loadFailLayout, loadNullLayout, loadingLayout;
	private View myView = null;
	private WebChromeClient.CustomViewCallback myCallBack = null;
	/**
	 * noWifi is read once in onCreate; flowState mirrors the "flow_state" preference and decides
	 * whether the JavaScript bridge reports noWifi.
	 */
	private boolean videoViewShow, noWifi = true, flowState;

	/**
	 * Next comment page to request; DetailHandler sets it to 2 because the detail response already
	 * carries the first page, and each successful load-more increments it.
	 */
	private int mPage = 1;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent 500 ms after a successful detail load, so the WebView gets a moment to render
			// before the loading, failure and empty overlays are hidden.
			case MSG_SHOW:
				loadingLayout.setVisibility(View.GONE);
				loadFailLayout.setVisibility(View.GONE);
				loadNullLayout.setVisibility(View.GONE);
				break;
			// Sent 300 ms after finish() from onBack. It blanks the WebView, opens the splash
			// screen if the main screen never started, then drops every pending message.
			case ActivitysDetailActivity.MSG_DESTROY:
				if (webView != null) {
					webView.loadUrl("about:blank");
				}
				if (!MainActivity.hasStart) {
					startActivity(new Intent(context, SplashActivity.class));
				}
				handler.removeCallbacksAndMessages(null);
				break;
			default:
				break;
			}
		};
	};

	boolean isPraise = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activitys_detail);
		// Read before any network call, so the value the web page sees through noWifi() reflects
		// the connection at launch only.
		noWifi = isWifiDisconnected();

		this.options = CommonUtil.getImageBuilder().build();

		commentSubDialog = new CommentSubDialog(this);
		commentSubDialog
				.setOnSubSuccessListener(new CommentSubDialog.OnSubSuccessListener() {

					@Override
					public void success(Comment comment) {
						adapter.insert(comment, 0);
						loadNullLayout.setVisibility(View.GONE);
					}
				});
		// initData already starts the detail request. updateUI later needs the views from initView
		// and the WebView from initWebView, so all three must have run before the response is
		// handled.
		initData();
		initView();
		initWebView(savedInstanceState);
	}

	private void initData() {
		String activity_id = getIntent().getStringExtra(ACTIVITY_ID);
		if (!TextUtils.isEmpty(activity_id)) {
			this.activity_id = activity_id;
		} else {
			finish();
		}
		adapter = new NewsDetailCommentAdapter(context, activity_id, NewsDetailCommentAdapter.TYPE_ACTIVITYS);
		PreferencesConfig preferencesConfig = new PreferencesConfig(context);
		boolean fontBig = preferencesConfig.getBool("font_big");
		// Replaces the initial 13: 20 when the "font_big" preference is set, otherwise 16. The
		// value becomes the CSS body font size in loadWebData.
		this.fontSize = fontBig ? 20 : 16;

		this.flowState = preferencesConfig
				.getBool("flow_state");
		loadData();
	}

	private void initView() {
		baseLayout = (ViewGroup) findViewById(R.id.baseLayout);
		containerLayout = (ViewGroup) findViewById(R.id.containerLayout);
		this.loadFailLayout = findViewById(R.id.view_load_fail);
		this.loadNullLayout = findViewById(R.id.view_load_null);
		this.loadingLayout = findViewById(R.id.view_loading);

		this.scrollView = (CustomScrollView) findViewById(R.id.scrollView);
		scrollView.setOnLoadMoreListener(this);

		this.image = (ImageView) findViewById(R.id.image);
		ViewGroup.LayoutParams params = image.getLayoutParams();
		// Keeps the header image at a fixed aspect ratio; for example, a 1080 px wide screen gives
		// a height of 1080 / 1.7 = 635 px after truncation.
		params.height = (int) (getResources().getDisplayMetrics().widthPixels / 1.7);
		image.requestLayout();

		activitysdetail_title = (TextView) findViewById(R.id.activitysdetail_title);

		joinBtn = (Button) findViewById(R.id.joinBtn);
		joinBtn.setOnClickListener(this);

		this.commentListView = (CustomListView) findViewById(R.id.commentListView);
		commentListView.setAdapter(adapter);

		findViewById(R.id.shareBtn).setOnClickListener(this);

		findViewById(R.id.comment).setOnClickListener(this);
		footer = (XListViewFooter) findViewById(R.id.footer);
		// STATE_NORMAL is the only state in which loadMore sends a request.
		footer.setState(XListViewFooter.STATE_NORMAL);
	}

	private void loadData() {
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("activity_id", activity_id);
		requestMap.put("limit", Common.PAGE_SIZE);
		User user = MyApplication.getInstance().getLoginUser();
		// The token is added only for a logged-in user; otherwise the request is sent anonymously.
		if (user != null) {
			requestMap.put("token", user.getToken());
		}
		HttpUtil.post(context,
				"https://www.newsapp.example/api5/index.php/activity/detail",
				requestMap, new DetailHandler());
	}

	@SuppressLint("SimpleDateFormat")
	private void updateUI() {
		ImageLoader.getInstance().displayImage(detail.getAct_pic(), image,
				options);
		activitysdetail_title.setText(detail.getAct_name());
		loadWebData();
		loadComments(detail.getComment_list());

		int status = this.detail.getStatus();
		// Only status 1 allows signing up. The three negative codes also relabel the button as
		// full, closed or ended; any other status just disables it and keeps its current label.
		joinBtn.setEnabled(status == 1);
		if (status == -1) {
			joinBtn.setText("名额已满");
		} else if (status == -2) {
			joinBtn.setText("报名已截止");
		} else if (status == -3) {
			joinBtn.setText("活动已结束");
		}
	}

	private void loadComments(Comment[] comments) {
		// An empty or missing page marks the list complete, which stops further load-more
		// requests.
		if (comments == null || comments.length <= 0) {
			footer.setState(XListViewFooter.STATE_COMPLETE);
		} else {
			adapter.addAll(comments);
			adapter.notifyDataSetChanged();
			// A page shorter than 20 items is taken as the last one; for example, 15 new comments
			// set the footer to STATE_COMPLETE.
			if (comments.length < 20) {
				footer.setState(XListViewFooter.STATE_COMPLETE);
			}
			if (adapter.getCount() > 20) {
				this.scrollView.scrollToBottom();
			}
		}
	}

	private void loadMoreComment(int page) {
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		// The comment-list endpoint takes the event id under "article_id", with type 3 and the
		// 1-based page number.
		requestMap.put("article_id", activity_id);
		requestMap.put("limit", Common.PAGE_SIZE);
		requestMap.put("page", page);
		requestMap.put("type", 3);
		User user = MyApplication.getInstance().getLoginUser();
		if (user != null) {
			requestMap.put("token", user.getToken());
		}
		HttpUtil.post(context,
				"https://www.newsapp.example/api5//article/commentList",
				requestMap, new MoreCommentHandler());
	}

	private void loadWebData() {
		((TextView) findViewById(R.id.timeTxt)).setText(detail.getAct_time()
				+ " - " + detail.getAct_time_end());
		((TextView) findViewById(R.id.addressTxt)).setText(detail
				.getAct_address());
		double act_fee = detail.getAct_fee();
		String feeStr;
		// A fee of exactly 0 is shown as free, and a capacity of 0 as unlimited.
		if (act_fee == 0) {
			feeStr = "免费";
		} else {
			feeStr = formatValue(act_fee) + " 元";
		}
		((TextView) findViewById(R.id.moneyTxt)).setText(feeStr);
		int act_people_nums = detail.getAct_people_nums();
		((TextView) findViewById(R.id.joinTxt))
				.setText(act_people_nums == 0 ? "不限" : act_people_nums + "");

		// The body HTML is wrapped in inline CSS that scales images and video to the screen width
		// and applies fontSize. The footer adds lazy-load scripts from the app assets.
		String header = "<html><head></head><style>img{max-width:100%;margin: 0 auto;} body{line-height:1.5; color:#333333;font-size:"
				+ fontSize
				+ "px;}video {max-width: 100%;max-height: 240px;}iframe {max-width: 100%;max-height: 240px;}em{font-style: normal;color: #999999;margin-top:5px;font-size: 12px;}blockquote{padding: 0px 0 0px 10px; margin: 0; font-size: 14px; border-left: 3px solid #929292;color: #787878;}h3{font-size: 18px;line-height: 1.4;margin-bottom: 15px;padding-left: 10px;border-left: 5px solid #b4161d;}</style><body bgcolor=\"#ffffff\">";
		String footer = "<script src=\"file:///android_asset/web/echo.js\"></script><script src=\"file:///android_asset/web/zepto.picLazyLoad.min.js\"></script></body></html>";
		String contents = this.detail.getAct_content();
		// When there is no content the WebView is hidden instead of showing an empty page.
		if (!TextUtils.isEmpty(contents)) {
			String htmlData = header + contents + footer;
			webView.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8",
					null);
		} else {
			webView.setVisibility(View.GONE);
		}
	}

	private String formatValue(double allPrice) {
		// Rounds to at most two decimals, then adds a trailing 0 to whole numbers: 12 gives "12.0"
		// and becomes "12.00", while 3.456 gives "3.46" and 12.5 stays "12.5".
		DecimalFormat format = new DecimalFormat("#.##");
		double doubleValue = Double.valueOf(format.format(allPrice));
		String allPriceStr = doubleValue + "";
		if ((int) doubleValue == doubleValue) {
			allPriceStr += "0";
		}
		return allPriceStr;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(Bundle savedInstanceState) {
		webView = (WebView) findViewById(R.id.activitysdetail_webView1);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true); // 支持js
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebViewClient(new MyWebviewCient());
		// Exposes JavascriptInterface to page scripts as the global object "listener", so the page
		// can call showImage and noWifi.
		webView.addJavascriptInterface(new JavascriptInterface(), "listener");
		chromeClient = new MyChromeClient();
		webView.setWebChromeClient(chromeClient);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		// Adds a marker to the default user agent, which a page can check to detect this app.
		settings.setUserAgentString(settings.getUserAgentString()
				+ " Rong/2.0");
		settings.setSupportZoom(false);

		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setLoadWithOverviewMode(true);
	}

	/** 是否未连接wifi */
	public boolean isWifiDisconnected() {
		// Checks only the Wi-Fi network's connected state; a mobile data connection still counts
		// as disconnected.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return !wifiNetworkInfo.isConnected();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shareBtn:
			if (detail != null) {
				ShareDialog dialog = new ShareDialog(context);
				// The share link is built from the event id, and its summary text combines the
				// time and place.
				String detailURL = String.format(
						"http://m.newsapp.example/a/%s.html", detail.getId());
				dialog.setContent(detail.getAct_name(), "活动时间："
						+ detail.getAct_time() + " 活动地点："
						+ detail.getAct_address(), detail.getAct_pic(), null,
						detailURL);
				dialog.show();
			}
			break;
		case R.id.view_load_null:
		// These overlays get this click listener in loadFailed; a tap shows the loading view and
		// sends the detail request again.
		case R.id.view_load_fail:
			loadingLayout.setVisibility(View.VISIBLE);
			loadData();
			break;
		case R.id.comment:
			commentSubDialog.show(null, activity_id, CommentSubDialog.TYPE_ACTIVITYS);
			break;
		case R.id.commentBtn:
			Intent intent = new Intent(context, ActivitysCommentActivity.class);
			intent.putExtra("article_id", activity_id);
			startActivity(intent);
			break;
		case R.id.joinBtn:
			User user = MyApplication.getInstance().getLoginUser();
			// Nothing happens until the detail has loaded. A logged-out user is sent to login;
			// otherwise the parsed detail object is passed to the sign-up screen.
			if (detail != null) {
				if (user == null) {
					startActivity(new Intent(this, LoginActivity.class));
				} else {
					Intent joinIntent = new Intent(this,
							ActivityJoinActivity.class);
					joinIntent.putExtra("detail", detail);
					startActivity(joinIntent);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void loadMore() {
		// Moving the footer to REFRESHING before the request blocks repeated scroll callbacks from
		// sending duplicate requests. The response handler sets the state back to NORMAL, or to
		// FAILED.
		if (footer.getState() == XListViewFooter.STATE_NORMAL) {
			footer.setState(XListViewFooter.STATE_REFRESHING);
			loadMoreComment(mPage);
		}
	}

	public int Dp2Px(float dp) {
		float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel; for example, 40 dp at density 2.75 is 110.5 and
		// becomes 110.
		return (int) (dp * scale + 0.5f);
	}

	public class JavascriptInterface {
		@android.webkit.JavascriptInterface
		public void showImage(String[] urls, String url) {
			int selectPosition = 0;
			// Picks the index of the tapped URL in the page's image list, so the viewer opens on
			// that image. The last match wins, and 0 is used if there is none.
			for (int i = 0; i < urls.length; i++) {
				if (urls[i].equals(url)) {
					selectPosition = i;
				}
			}
			Intent intent = new Intent(context, ImageShowActivity.class);
			intent.putExtra("imageURL", urls);
			intent.putExtra("position", selectPosition);
			startActivity(intent);
		}

		@android.webkit.JavascriptInterface
		public boolean noWifi() {
			// Reports no Wi-Fi to the page only when the "flow_state" preference is on; otherwise
			// the page always sees false.
			if (flowState) {
				return noWifi;
			} else {
				return false;
			}
		}
	}

	public class MyWebviewCient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link the page navigates to opens in an external app via ACTION_VIEW. Returning
			// true stops the WebView from loading it.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			CommonUtil.onReceivedSslError(context, view, handler, error);
		}
	}

	public class MyChromeClient extends WebChromeClient {
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// If a fullscreen view is already shown, the new request is dismissed right away.
			// Otherwise the page content is swapped out of baseLayout for the video view, in
			// landscape and fullscreen.
			if (myView != null) {
				callback.onCustomViewHidden();
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				baseLayout.removeView(containerLayout);
				baseLayout.addView(view);
				myView = view;
				myCallBack = callback;
				videoViewShow = true;
			}
		}

		@Override
		public void onHideCustomView() {
			// Reverses onShowCustomView: portrait, no fullscreen flag, and containerLayout back in
			// place of the video. The stored callback is then told the view is hidden.
			if (myView != null) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

				baseLayout.removeView(myView);
				myView = null;
				baseLayout.addView(containerLayout);
				myCallBack.onCustomViewHidden();
				videoViewShow = false;
			}
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			return super.onConsoleMessage(consoleMessage);
		}
	}

	private class DetailHandler extends HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			int status = object.optInt("status");
			String data = object.optString("data");
			switch (status) {
			case Common.SUCCESS:
				// The detail response carries the first comment page, so the list is cleared, the
				// footer reset, and the next load-more asks for page 2.
				mPage = 2;
				adapter.clear();
				footer.setState(XListViewFooter.STATE_NORMAL);
				detail = JsonUtil.toBean(data,
						new TypeToken<ActivitysDetail>() {
						});
				updateUI();
				handler.sendEmptyMessageDelayed(MSG_SHOW, 500);
				break;
			default:
				// On a non-success status the "data" field is parsed as an object, and its "msg"
				// is shown if present.
				JSONObject dataObject = new JSONObject(data);
				String errMsg = dataObject.optString("msg");
				if (!TextUtils.isEmpty(errMsg)) {
					Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show();
				}
				loadFailed();
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "请求网络失败", Toast.LENGTH_LONG).show();
			}
			loadFailed();
		}

		private void loadFailed() {
			loadingLayout.setVisibility(View.GONE);
			loadFailLayout.setVisibility(View.VISIBLE);
			// Makes the failure overlay tappable, so onClick can retry the detail request.
			loadFailLayout.setOnClickListener(ActivitysDetailActivity.this);
			loadNullLayout.setVisibility(View.GONE);
		}
	}

	private class MoreCommentHandler extends HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			int status = object.optInt("status");
			JSONObject dataObject = object.optJSONObject("data");

			switch (status) {
			case Common.SUCCESS:
				// A successful page puts the footer back to NORMAL before loadComments; a short or
				// empty page then sets it to COMPLETE.
				footer.setState(XListViewFooter.STATE_NORMAL);
				mPage++;
				List<Comment> comment_List = JsonUtil.toBeanList(
						dataObject.getString("list"),
						new TypeToken<List<Comment>>() {
						});
				Comment[] comments = new Comment[comment_List.size()];
				comment_List.toArray(comments);
				loadComments(comments);
				break;
			default:
				footer.setState(XListViewFooter.STATE_FAILED);
				String errMsg = dataObject.optString("msg");
				if (!TextUtils.isEmpty(errMsg)) {
					Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show();
				}
				loadFailed();
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "请求网络失败", Toast.LENGTH_LONG).show();
			}
			loadFailed();
		}

		private void loadFailed() {
			loadingLayout.setVisibility(View.GONE);
			loadFailLayout.setVisibility(View.VISIBLE);
			loadFailLayout.setOnClickListener(ActivitysDetailActivity.this);
			loadNullLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBack(View view) {
		// While a video is fullscreen, back exits the video. Otherwise cleanup is scheduled and
		// the activity finishes.
		if (videoViewShow && chromeClient != null) {
			chromeClient.onHideCustomView();
		} else {
			handler.sendEmptyMessageDelayed(MSG_DESTROY, 300);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		onBack(null);
	}
}
