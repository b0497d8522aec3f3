/*
 * Shows a paged list of comments for one post, whose id comes in the launching intent, and lets
 * the user add a comment through a dialog. onCreate builds the dialog and views, then
 * loadFirstPageData resets the list to page 1 and calls loadData. loadData cancels any earlier
 * request and posts page, page size, type 2, the article id and the login token if there is one.
 * CommentListHandler parses the reply, sets the page count, fills the adapter and switches between
 * the loading, empty and failure layouts. The mLoading flag is set by loadData and cleared by the
 * handler, so onLoadMore cannot start a second request while one is running.
 */
package com.tordavo.todayfocus.ui.circle;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.Comment;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.ui.newsDetail.CommentSubDialog;
import com.tordavo.todayfocus.ui.newsDetail.NewsDetailCommentAdapter;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.listView.XListView;
import com.lidroid.xutils.http.HttpHandler;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PostsCommentActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	private NewsDetailCommentAdapter adapter;
	private XListView xlistview;
	private HttpHandler<String> handler;
	private View loadFailLayout;
	private View loadLayout;
	private View loadNullLayout;
	private View inputLayout;

	public static final String TAG_NAME = "tagName";
	public static final String ARTICLE_ID = "article_id";

	private String article_id;

	private CommentSubDialog commentSubDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);

		commentSubDialog = new CommentSubDialog(this);
		// A newly posted comment is put at the top of the list and the empty view is hidden, with
		// no reload from the server.
		commentSubDialog.setOnSubSuccessListener(new CommentSubDialog.OnSubSuccessListener() {
			@Override
			public void success(Comment comment) {
				adapter.insert(comment, 0);
				loadNullLayout.setVisibility(View.GONE);
			}
		});

		// The id must be read before initView, because the adapter is built with it there.
		article_id = getIntent().getStringExtra(ARTICLE_ID);
		initView();

		loadFirstPageData();

	}

	/** 点击输入区域外部时隐藏软键盘 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked, so the keyboard hides at most once per gesture, and the
		// event still goes to super so normal dispatch goes on.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = inputLayout;
			if (isShouldHideKeyboard(v, ev)) {
				hideKeyboard(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/** 根据坐标点击事件，判断是否隐藏键盘 */
	private boolean isShouldHideKeyboard(View v, MotionEvent event) {
		// Returns true only when the view exists and the touch lies outside its bounds. The bounds
		// are strict, so a touch exactly on an edge counts as outside. For example, a view at left
		// 0, top 1000, 720 by 120 in size gives true for a touch at y 500.
		boolean flag = false;
		if (v != null) {
			flag = true;
			int[] leftTop = {0, 0};
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// 判断当前点击的x，y坐标是否处于编辑框x，y坐标内
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				// 此处保证点击编辑框时，软键盘可以弹出
				flag = false;
			}
		}
		return flag;
	}

	/** 隐藏键盘 */
	private void hideKeyboard(IBinder token) {
		// A null token means the view has no window, so there is nothing to hide.
		if (token != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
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
		loadNoDataHint.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.hint_no_data_sofa, 0, 0);

		xlistview = (XListView) PostsCommentActivity.this.findViewById(R.id.xListView1);
		// The list stays hidden until a successful reply makes it visible after a delay.
		xlistview.setVisibility(View.GONE);
		adapter = new NewsDetailCommentAdapter(context, article_id, NewsDetailCommentAdapter.TYPE_POSTS);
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
				commentSubDialog.show(null, article_id, CommentSubDialog.TYPE_POSTS);
				break;
			case R.id.view_load_fail:
			case R.id.view_load_null:
				loadFirstPageData();
				break;
		}
	}

	public void loadFirstPageData() {
		loadLayout.setVisibility(View.VISIBLE);
		// Paging state is cleared before the page is set back to 1, so a new first load does not
		// keep the old page count.
		xlistview.reset();
		xlistview.setCurrentPage(1);
		xlistview.setVisibility(View.GONE);
		loadData(xlistview.getCurrentPage());
	}

	private boolean mLoading;

	public void loadData(int page) {
		mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
		HashMap<String, Object> requestMap = new HashMap<String, Object>();

		requestMap.put("limit", Common.PAGE_SIZE);
		requestMap.put("page", page);
		requestMap.put("type", 2);
		requestMap.put("article_id", article_id);

		// Cancelling the previous request keeps a stale page from landing on top of the newer one.
		if (handler != null) {
			handler.cancel(true);
		}

		User user = MyApplication.getInstance().getLoginUser();
		if (user != null) {
			requestMap.put("token", user.getToken());
		}
		handler = HttpUtil.post(context, "https://www.newsapp.example/api5//article/commentList", requestMap,
				new CommentListHandler());

	}

	@Override
	public void onRefresh() {
		// Unlike onLoadMore, this does not check mLoading, so it relies on loadData cancelling the
		// request already in flight.
		loadData(xlistview.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		if (!mLoading) {
			loadData(xlistview.getCurrentPage());
		}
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

					// getJSONObject and getInt throw when page or pageTotal is absent, and the
					// exception leaves onSuccess without clearing mLoading.
					JSONObject pageObject = dataObject.getJSONObject("page");
					int pageCount = pageObject.getInt("pageTotal");
					xlistview.setPageCount(pageCount);

					String listStr = dataObject.getString("list");
					List<Comment> list = JsonUtil.toBeanList(listStr, new TypeToken<List<Comment>>() {
					});
					// A refresh or page 1 replaces the contents, and later pages are appended.
					if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {
						adapter.clear();
					}
					if (list != null && list.size() != 0) {
						adapter.addAll(list);

					}
					// The empty view depends on the whole adapter, not on this page, so an empty
					// later page keeps the earlier rows on show.
					loadNullLayout.setVisibility(adapter.getCount() != 0 ? View.GONE : View.VISIBLE);

					if (adapter == null) {
						adapter = new NewsDetailCommentAdapter(context, article_id, NewsDetailCommentAdapter.TYPE_POSTS);
						xlistview.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					// The list is shown and mLoading is cleared only after 300 ms, so load-more
					// stays blocked for that delay as well.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!xlistview.isShown()) {
								xlistview.setVisibility(View.VISIBLE);
							}
							xlistview.update(true);
							mLoading = false;
						}
					}, 300);
					break;
				default:
					// A non-success status counts as no data rather than a network error, so an
					// empty list shows the empty view and not the failure view.
					updateFailureState(false);
					mLoading = false;
					break;
			}
		}

		private void updateFailureState(boolean networkError) {
			loadLayout.setVisibility(View.GONE);
			// When rows are already shown, both overlays stay hidden, so a failed page load does
			// not cover what the list already holds.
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
			xlistview.update(false);
		}

		@Override
		public void onFailure(Throwable error) {
			// A transport failure shows the failure view only when the list is empty, and tapping
			// it calls loadFirstPageData again.
			updateFailureState(true);
			mLoading = false;
		}
	}
}
