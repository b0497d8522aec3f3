/*
 * Lists the comments on one article page by page and lets the user post a new one through
 * CommentSubDialog. onCreate reads the article id and source, builds the views, and calls
 * loadFirstPageData, which resets to page 1 and sends the list request. CommentListHandler fills
 * the adapter and switches between the loading, empty and failure layouts. The pending request is
 * kept so it can be cancelled before the next one is sent, and a newly posted comment is inserted
 * at the top without reloading. A touch outside the input bar hides the soft keyboard.
 */
package com.tordavo.todayfocus.ui.newsDetail;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.Comment;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.listView.XListView;
import com.lidroid.xutils.http.HttpHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 评论
 * 
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	public static final String ARTICLE_ID = "article_id";
	public static final String ARTICLE_FROM = "article_from";
	public static final String TAG_NAME = "tagName";

	/** 正在加载 */
	private boolean mLoading;
	/** 加载中布局 */
	private View loadLayout;
	/** 加载空布局 */
	private View loadNullLayout;
	/** 加载失败布局 */
	private View loadFailLayout;

	/** 列表控件 */
	private XListView xlistview;
	/** 列表Adapter */
	private NewsDetailCommentAdapter adapter;

	/** 文章id */
	private String articleId;

	/** 输入框父布局 */
	private View inputLayout;

	/** 文章来源 */
	private String articleFrom;

	/**
	 * The most recent list request; loadData cancels it before sending another.
	 */
	private HttpHandler<String> handler;

	private CommentSubDialog commentSubDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);

		commentSubDialog = new CommentSubDialog(this);
		commentSubDialog.setOnSubSuccessListener(new CommentSubDialog.OnSubSuccessListener() {

			@Override
			public void success(Comment comment) {
				// Index 0 places the new comment at the top, and the empty layout is hidden
				// because the list now has at least one row.
				adapter.insert(comment, 0);
				loadNullLayout.setVisibility(View.GONE);
			}
		});

		articleId = getIntent().getStringExtra(ARTICLE_ID);
		articleFrom = getIntent().getStringExtra(ARTICLE_FROM);

		initView();
		loadFirstPageData();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked, so each gesture is tested once; the event is always passed
		// to super so that taps still reach their views.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = inputLayout;
			if (isShouldHideKeyboard(v, ev)) {
				hideKeyboard(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true only when the touch falls strictly outside inputLayout's bounds in window
	 * coordinates; for a 1080x120 bar at (0,1700), a touch at y=1750 keeps the keyboard open and a
	 * touch at y=900 hides it, while a touch exactly on an edge counts as outside.
	 */
	private boolean isShouldHideKeyboard(View v, MotionEvent event) {
		if (v != null) {
			// Get the location of the view in the window
			int[] l = { 0, 0 };

			v.getLocationInWindow(l);
			int left = l[0], top = l[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();

			// check press position
			if (event.getX() > left && event.getX() < right && event.getY() > top
					&& event.getY() < bottom) {
				// click input post, do nothing
				return false;
			} else {
				// outside area
				return true;
			}
		}
		return false;
	}

	private void hideKeyboard(IBinder token) {
		// The token is null when the view is not attached to a window, and in that case no hide is
		// attempted.
		if (token != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void initView() {
		inputLayout = findViewById(R.id.inputLayout);

		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);
		loadLayout = findViewById(R.id.view_loading);

		String hint = getString(R.string.hint_no_data_my_comment);
		TextView loadNoDataHint = (TextView) findViewById(R.id.loadNoDataHint);
		loadNoDataHint.setText(hint);
		// Gives the empty layout its own text for this screen and puts the sofa drawable above the
		// text.
		loadNoDataHint.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.hint_no_data_sofa, 0, 0);

		xlistview = (XListView) findViewById(R.id.xListView1);
		xlistview.setVisibility(View.GONE);
		adapter = new NewsDetailCommentAdapter(context, articleId, NewsDetailCommentAdapter.TYPE_ARTICLE);
		xlistview.setDivider(getResources().getDrawable(R.drawable.line));
		xlistview.setDividerHeight((int) getResources().getDimension(R.dimen.line));
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);

		findViewById(R.id.comment).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment:
			// Opens the post dialog for this article; on success the listener set in onCreate
			// inserts the new comment.
			commentSubDialog.show(null, articleId, CommentSubDialog.TYPE_ARTICLE, articleFrom);
			break;
		case R.id.view_load_null:
		case R.id.view_load_fail:
			loadFirstPageData();
			break;
		default:
			break;
		}

	}

	public void loadFirstPageData() {
		loadLayout.setVisibility(View.VISIBLE);

		xlistview.reset();
		xlistview.setCurrentPage(1);
		xlistview.setVisibility(View.GONE);
		loadData(xlistview.getCurrentPage());
	}

	/**
	 * 加载列表数据
	 * 
	 * @param page
	 *            页码
	 */
	public void loadData(int page) {
		mLoading = true;

		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);

		Map<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("limit", Common.PAGE_SIZE);
		requestMap.put("page", page);
		requestMap.put("article_id", articleId);

		// Cancelling the previous request before sending a new one keeps at most one list request
		// pending.
		if (handler != null) {
			handler.cancel(true);
		}
		handler = HttpUtil.post(context, "http://www.newsapp.example/api5//article/commentList", requestMap,
				new CommentListHandler());
	}

	@Override
	public void onRefresh() {
		loadData(xlistview.getCurrentPage());
	}

	private class CommentListHandler extends HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			int status = object.optInt("status");
			switch (status) {
			case Common.SUCCESS:
				loadFailLayout.setVisibility(View.GONE);
				loadLayout.setVisibility(View.GONE);

				JSONObject dataObject = object.optJSONObject("data");

				int pageCount = dataObject.getJSONObject("page").getInt("pageTotal");
				xlistview.setPageCount(pageCount);

				String listStr = dataObject.getString("list");
				List<Comment> list = JsonUtil.toBeanList(listStr, new TypeToken<List<Comment>>() {
				});

				// A refresh or first page replaces the rows; any later page is appended to them.
				if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {
					adapter.clear();
				}

				if (list != null && list.size() != 0) {
					adapter.addAll(list);
				}
				loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);

				if (adapter == null) {
					adapter = new NewsDetailCommentAdapter(context, articleId, NewsDetailCommentAdapter.TYPE_ARTICLE);
					xlistview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

				if (!xlistview.isShown()) {
					xlistview.setVisibility(View.VISIBLE);
				}

				xlistview.update(true);
				mLoading = false;
				break;

			default:
				// A non-success status is treated as not a network error, so with no rows loaded
				// the empty layout appears instead of the failure layout.
				updateFailureState(false);
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			updateFailureState(true);
			mLoading = false;
		}

		/**
		 * 请求失败时状态改变
		 * 
		 * @param isNetWorkException
		 *            是否网络异常
		 */
		private void updateFailureState(boolean isNetWorkException) {
			// With rows already loaded, both hint layouts are hidden so those rows stay visible;
			// with none, a network error shows the retryable failure layout and any other error
			// shows the empty layout.
			loadLayout.setVisibility(View.GONE);

			if (adapter.isEmpty()) {
				if (isNetWorkException) {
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

			xlistview.update(false);
		}
	}

	@Override
	public void onLoadMore() {
		// Skips loading the next page while a request is still marked as loading.
		if (!mLoading) {
			loadData(xlistview.getCurrentPage());
		}
	}

}
