/*
 * Shows one question with its paged answer list and lets the user post an answer. onCreate reads
 * the question id from the intent, then loadHeaderData fetches the question and updateUI fills the
 * list header and reveals the list. Answer pages come through loadData, driven by the list's
 * refresh and load-more callbacks, and CommentListHandler either clears or appends to the shared
 * CommentAdapter. submitComment first runs checkInput, which sets the content and token fields
 * that the request then sends, and a successful post refreshes the list. Each new answer-page
 * request cancels the one before it, and dispatchTouchEvent hides the keyboard on any press
 * outside the input area.
 */
package com.tordavo.todayfocus.ui.question;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.Comment;
import com.tordavo.todayfocus.model.QuestionDetail;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.ui.newsDetail.CommentAdapter;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.L;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.listView.XListView;
import com.lidroid.xutils.http.HttpHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 问题详情界面
 */
public class QuestionDetailActivity extends BaseActivity implements
		XListView.IXListViewListener, View.OnClickListener {
	/**
	 * Intent extra key for the question id; onCreate calls finish when it is missing or empty.
	 */
	public static final String QUESTION_ID = "question";
	private View loadingLayout;
	private View loadFailLayout;
	private View loadNullLayout;
	/**
	 * Footer shown under the list when an answer page comes back empty; onRefresh removes it
	 * before loading again.
	 */
	private View itemLoadNullLayout;
	private TextView titleTxt;// 用户名
	private TextView timeTxt;// 提问的时间
	private TextView replyCountTxt;// 多少人回复
	private TextView contentTxt;// 提问的内容
	private XListView xlistview;
	private EditText contentEdt;
	private Button submitCommentBtn;
	private String questionId;
	/**
	 * Question returned by loadHeaderData; it stays null until that request succeeds, and
	 * submitComment sends nothing while it is null.
	 */
	private QuestionDetail detail;
	/**
	 * Trimmed input text, written by checkInput and read by submitComment, so checkInput must run
	 * first.
	 */
	private String content;
	private InputMethodManager imm;
	private View inputLayout;
	private CommentAdapter adapter;
	/**
	 * Pending answer-page request; loadData cancels it before posting a new one.
	 */
	private HttpHandler<String> handler;
	/**
	 * True while an answer page is loading, so onLoadMore starts no second request; it is reset
	 * after the success delay or on failure.
	 */
	private boolean mLoading;
	/**
	 * Login token copied by checkInput; when no user is logged in, it keeps whatever value it last
	 * had.
	 */
	private String token;// 用户token

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_detail);
		initView();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		questionId = getIntent().getStringExtra(QUESTION_ID);
		if (TextUtils.isEmpty(questionId))
			finish();
		// Only the question is requested here; answer pages come from the list's refresh and
		// load-more callbacks.
		loadHeaderData();
	}

	private void initView() {
		titleTxt = (TextView) findViewById(R.id.titleTxt);
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);

		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);

		loadingLayout = findViewById(R.id.view_loading);

		itemLoadNullLayout = LayoutInflater.from(context).inflate(
				R.layout.loading_null_refresh, null);
		// The empty-answers footer takes half the screen height, e.g. 960 px on a display 1920 px
		// tall.
		int height = getResources().getDisplayMetrics().heightPixels;
		itemLoadNullLayout.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, height / 2));
		String hint = getString(R.string.hint_no_data_answer);
		TextView loadNoDataHint = (TextView) itemLoadNullLayout
				.findViewById(R.id.loadNoDataHint);
		loadNoDataHint.setText(hint);
		loadNoDataHint.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.hint_no_data_sofa, 0, 0);

		xlistview = (XListView) findViewById(R.id.xListView1);
		View headerview = LayoutInflater.from(context).inflate(
				R.layout.question_detai_header, null);
		// The header TextViews are looked up inside this inflated header rather than in the
		// activity layout.
		xlistview.addHeaderView(headerview);
		adapter = new CommentAdapter(context);
		xlistview.setAdapter(adapter);
		timeTxt = (TextView) headerview.findViewById(R.id.timeTxt);
		replyCountTxt = (TextView) headerview.findViewById(R.id.replyCountTxt);
		contentTxt = (TextView) headerview.findViewById(R.id.contentTxt);
		// The list stays hidden until updateUI shows the question or an answer page arrives.
		xlistview.setVisibility(View.GONE);
		xlistview.setXListViewListener(this);

		inputLayout = findViewById(R.id.inputLayout);
		submitCommentBtn = (Button) findViewById(R.id.submitCommentBtn);
		submitCommentBtn.setOnClickListener(this);
		contentEdt = (EditText) findViewById(R.id.contentEdt);
		contentEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Submit is enabled while the box holds at least one character; whitespace-only
				// text still enables it, and checkInput rejects it after trimming.
				submitCommentBtn.setEnabled((s.length() != 0));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void loadHeaderData() {
		Map<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("qid", questionId);
		String url = "http://www.sample-news.example/api5/question/QuestionInfo";
		HttpUtil.post(context, url, requestMap, new NewsDetailHandler());
	}

	/**
	 * Shows the failure view; tapping it runs onClick, which requests the header again.
	 */
	private void loadFailed() {
		loadingLayout.setVisibility(View.GONE);
		loadFailLayout.setVisibility(View.VISIBLE);
		loadNullLayout.setVisibility(View.GONE);
	}

	private class NewsDetailHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject json = new JSONObject(content);
			int status = json.optInt("status");
			// data is kept as a string so it can be parsed as the question bean on success, or as
			// an object holding msg on error.
			String data = json.optString("data");
			switch (status) {
			case Common.SUCCESS:
				detail = JsonUtil.toBean(data, QuestionDetail.class);
				updateUI();
				break;
			default:
				String err = new JSONObject(data).optString("msg");
				if (!TextUtils.isEmpty(err)) {
					Toast.makeText(context, err, Toast.LENGTH_LONG).show();
				}
				loadFailed();
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// A toast is shown only when HttpUtil has not already shown one for this error.
			if (!HttpUtil.hasShowErrorToast(error))
				Toast.makeText(context, "请求网络失败", Toast.LENGTH_LONG).show();
			loadFailed();
		}
	}

	public void updateUI() {
		loadingLayout.setVisibility(View.GONE);
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
		xlistview.setVisibility(View.VISIBLE);
		// Called only after NewsDetailHandler has set detail.
		titleTxt.setText(detail.getNickname() + "的提问");
		timeTxt.setText(detail.getTime());
		replyCountTxt.setText(detail.getTotal() + "人回答");
		contentTxt.setText("问：" + detail.getContents());
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources()
				.getColor(R.color.style_base));
		// The text is read back into a SpannableString so the two-character prefix (indices 0 to
		// 2) takes the style_base colour while the rest keeps the default.
		SpannableString spannableString = new SpannableString(contentTxt
				.getText().toString());
		spannableString.setSpan(colorSpan, 0, "问：".length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		contentTxt.setText(spannableString);
	}

	@Override
	public void onRefresh() {
		int count = xlistview.getFooterViewsCount();
		L.i("footerViewsCount:" + count);
		// The empty footer is removed before the page reloads, so a fresh empty result can add it
		// again.
		xlistview.removeFooterView(itemLoadNullLayout);
		count = xlistview.getFooterViewsCount();
		L.i("footerViewsCount:" + count);
		// A refresh reloads both the current answer page and the question header.
		loadData(xlistview.getCurrentPage());
		loadHeaderData();// 刷新头部数据
	}

	@Override
	public void onLoadMore() {
		// Load-more is ignored while a page request is still in flight.
		if (!mLoading)
			loadData(xlistview.getCurrentPage());
	}

	public void loadData(int page) {
		mLoading = true;
		Map<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("qid", questionId);
		requestMap.put("limit", Common.PAGE_SIZE);
		requestMap.put("page", page);
		String url = "http://www.sample-news.example/api5/question/QuestionComment";
		if (null != handler)
			handler.cancel(true);
		handler = HttpUtil.post(context, url, requestMap,
				new CommentListHandler());
	}

	private class CommentListHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject json = new JSONObject(content);
			int status = json.optInt("status");
			switch (status) {
			case Common.SUCCESS:
				JSONObject jo = json.optJSONObject("data");
				// pageTotal tells the list how many pages exist; limit in the request is
				// Common.PAGE_SIZE.
				int pageCount = jo.getJSONObject("page").getInt("pageTotal");
				xlistview.setPageCount(pageCount);
				String answerListStr = jo.getString("answerList");
				List<Comment> list = JsonUtil
						.toBeanList(answerListStr, new TypeToken<List<Comment>>() {
						});
				// 如果刷新或者第一页的问题，进行清除本地的全部缓存的问题
				if (xlistview.isRefreshing()||xlistview.getCurrentPage()==1)
					adapter.clear();
				// A null or empty page adds the empty footer instead of rows; rows are appended
				// after any clearing above.
				if (list == null || list.size() == 0) {
					// 数据为空时添加无数据的脚布局
					xlistview.addFooterView(itemLoadNullLayout);
				} else {
					adapter.addAll(list);
				}
				if (null == adapter){
					adapter = new CommentAdapter(context);
					xlistview.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}

				// Showing the list, calling update and resetting mLoading run 300 ms later on this
				// thread's looper; until then onLoadMore still sees mLoading as true.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!xlistview.isShown()) {
							// 当第一次查询时ListView不可见
							xlistview.setVisibility(View.VISIBLE);
						}
						xlistview.update(true);
						mLoading=false;
					}
				}, 300);
				break;
			default:
				// A non-success status ends loading at once with update(false).
				updateFailureState(false);
				mLoading=false;
				break;
			}
		}
		private void updateFailureState(boolean networkFailed){
			xlistview.update(false);
		}

		@Override
		public void onFailure(Throwable error) {
			updateFailureState(true);
			mLoading=false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_load_fail:
		case R.id.view_load_null:
			// 重新加载页面动作
			loadingLayout.setVisibility(View.VISIBLE);
			// Retry hides the list and shows the loading view until the header request answers.
			xlistview.setVisibility(View.GONE);
			loadHeaderData();
			break;
		case R.id.submitCommentBtn:
			submitComment();
			break;
		default:
			break;
		}
	}

	public void submitComment() {
		// checkInput always runs first, so its toast appears even when detail is still null.
		if (checkInput() && detail != null) {
			Map<String, Object> requestMap = new HashMap<String, Object>();
			// 针对被回复的评论发表评论
			if (adapter != null) {
				// When the adapter holds a reply target, the answer is sent as a reply carrying
				// aid and nickname.
				Comment replyComment = adapter.getReplyComment();
				if (replyComment != null) {
					String aid = replyComment.getAid();
					// An aid of "0" is replaced by the target's own id, e.g. aid "0" with id "57"
					// sends aid "57"; if the result is empty, no aid is sent but nickname still
					// is.
					if ("0".equals(aid)){
						aid = replyComment.getId();// aid为0时使用该评论自身的id
					}
					if(!TextUtils.isEmpty(aid))
					requestMap.put("aid", aid);
					String nickname = replyComment.getNickname();
					requestMap.put("nickname", nickname);
				}
			}
			// The token is sent only when checkInput found a logged-in user.
			if (!TextUtils.isEmpty(token))// 是否已经登录
				requestMap.put("token", token);
			requestMap.put("puid", detail.getUid());// 问题发布者的id
			requestMap.put("qid", questionId);
			requestMap.put("contents", content);
			String url = "https://www.sample-news.example/api5/question/doAnswer";
			HttpUtil.post(context, url, requestMap, new CommentHandler(),
					"提交评论");
		}
	}

	/** 显示输入软键盘 */
	public void showInputWindow() {
		imm.showSoftInput(contentEdt, InputMethodManager.SHOW_IMPLICIT);
	}

	private class CommentHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject json = new JSONObject(content);
			int status = json.optInt("status");
			String data = json.optString("data");
			switch (status) {
			case Common.SUCCESS:
				showToast("评论发表成功");
				// Clearing the box also disables submit through the text watcher; the keyboard is
				// then hidden and the list refreshed to show the new answer.
				contentEdt.setText("");
				// 隐藏输入法
				imm.hideSoftInputFromWindow(inputLayout.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				// 刷新回复评论列表
				xlistview.onRefresh();
				break;
			default:
				// On error the raw data string is shown as the toast.
				if (!TextUtils.isEmpty(data))
					showToast(data);
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			if (!HttpUtil.hasShowErrorToast(error))
				Toast.makeText(context, "评论发表失败", Toast.LENGTH_LONG).show();
		}

	}

	/** 对输入的评论进行验证 */
	private boolean checkInput() {
		boolean checked = false;
		content = contentEdt.getText().toString().trim();
		// Limits apply to the trimmed text: 100 characters pass, 101 are rejected.
		if (content.length() == 0) {
			showToast("请输入评论内容");
		} else if (content.length() > 100) {
			showToast("评论内容不能多于100字");
		} else {
			checked = true;
			// The token is read only after the text passes both checks.
			User user = MyApplication.getInstance().getLoginUser();
			if (user != null)
				token = user.getToken();
		}
		return checked;
	}

	// 检测触摸事件
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean isFinish;
		// Only presses can hide the keyboard; they then go through the normal activity dispatch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 输入区域的view
			View v = inputLayout;
			if (isShouldHideInput(v, ev)) {// 若是点击的位置不在输入控件的矩形区域内，则隐藏输入法
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					//隐藏输入法
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			// 传递到子view中
			isFinish = super.dispatchTouchEvent(ev);
		} else {// 当点击事件不为按下时直接交给窗口处理
			// Other actions go straight to the window, falling back to onTouchEvent when no view
			// handles them.
			boolean isSuper = getWindow().superDispatchTouchEvent(ev);
			if (isSuper) {
				isFinish = true;
			} else {
				isFinish = onTouchEvent(ev);
			}
		}
		return isFinish;
	}

	/** 判断触摸位置是否在指定的view之外 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		boolean hide = false;
		// A null view returns false, leaving the keyboard as it is.
		if (v != null) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			// Bounds are in window coordinates, which match the event coordinates the activity
			// receives.
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			// The comparisons are strict, so a touch exactly on an edge counts as outside: with
			// top 1700 and height 100, y 1750 keeps the keyboard and y 1700 hides it.
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				hide = false;
			} else {
				hide = true;
			}
		}
		return hide;
	}
}
