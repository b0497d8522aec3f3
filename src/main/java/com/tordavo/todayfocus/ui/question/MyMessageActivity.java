/*
 * Shows the logged-in user's replies as a paged list fetched from the server, and opens
 * QuestionDetailActivity for a tapped reply. loadFirstPageData and loadData start requests and
 * switch the loading, failure and empty views. CommentListHandler fills the adapter, sets the page
 * count and picks which of these views to show. The mLoading flag is shared: loadData sets it and
 * the handler clears it, so onLoadMore cannot start a second request while one is pending. Without
 * a login the screen finishes in onCreate before any request is made.
 */
package com.tordavo.todayfocus.ui.question;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.ReplyMe;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.listView.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的通知Activity
 */
public class MyMessageActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	private XListView xlistview;
	private MyMessageAdapter adapter;

	private View loadFailLayout;// 加载失败
	private View loadNullLayout;// 无数据
	private View loadLayout;// 正在加载

	private User user;// 当前用户
	/**
	 * True from loadData until the reply is handled; on success it is cleared only inside the
	 * delayed runnable, 300 ms after the reply.
	 */
	private boolean mLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message);
		initView();
		// initView runs first so the views exist; finishing with no user keeps loadData, which
		// reads user.getToken(), from running.
		user = MyApplication.getInstance().getLoginUser();
		if (user == null) {
			finish();
		} else {
			loadFirstPageData();
		}
	}

	public void initView() {
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);
		loadLayout = findViewById(R.id.view_loading);

		// 无数据提示文字
		String hint = getString(R.string.hint_no_data_my_message);
		TextView loadNullHint = (TextView) findViewById(R.id.loadNoDataHint);
		loadNullHint.setText(hint);

		xlistview = (XListView) findViewById(R.id.xListView1);
		// The list stays hidden until the first page arrives, while the loading view covers the
		// screen.
		xlistview.setVisibility(View.GONE);
		adapter = new MyMessageAdapter(context);
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position counts header rows, so they are subtracted to get an adapter
				// index; with one header, position 1 becomes item 0, and the range check ignores
				// header and footer rows.
				position = position - xlistview.getHeaderViewsCount();
				if (position > -1 && position < adapter.getCount()) {
					ReplyMe replyMe = adapter.getItem(position);
					Intent intent = new Intent(context, QuestionDetailActivity.class);
					// The reply's id travels under the "question" extra.
					intent.putExtra("question", replyMe.getId());
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both the failure and the empty view act as retry buttons that reload from page 1.
		case R.id.view_load_fail: // 加载失败
		case R.id.view_load_null: // 加载为null
			loadFirstPageData();
			break;
		}
	}

	/**
	 * 加载第一页数据
	 */
	public void loadFirstPageData() {
		loadLayout.setVisibility(View.VISIBLE);

		// The page is set to 1 before the request, so the handler's getCurrentPage() == 1 check
		// clears the old rows.
		xlistview.reset();
		xlistview.setCurrentPage(1);
		xlistview.setVisibility(View.GONE);

		loadData(xlistview.getCurrentPage());
	}

	/**
	 * 请求数据
	 */
	public void loadData(int page) {
		mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);

		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("token", user.getToken());
		// Each request asks for Common.PAGE_SIZE rows of the given page.
		paramsMap.put("limit", Common.PAGE_SIZE);
		paramsMap.put("page", page);
		HttpUtil.post(context, "https://www.api-host.example/api5/question/GetCommentsByUser", paramsMap,
				new CommentListHandler());
	}

	@Override
	public void onRefresh() {
		// Refresh reloads the list's current page and does not check mLoading.
		loadData(xlistview.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		// Skipped while a request is pending, so a second load-more cannot ask for the same page
		// twice.
		if (!mLoading) {
			loadData(xlistview.getCurrentPage());
		}
	}

	/* 获取我的通知 */
	private class CommentListHandler extends HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject json = new JSONObject(content);
			int status = json.optInt("status");
			switch (status) {
			case Common.SUCCESS:
				loadFailLayout.setVisibility(View.GONE);
				loadLayout.setVisibility(View.GONE);

				JSONObject dataObject = json.optJSONObject("data");
				// The "page" object and its "pageTotal" are required here; getJSONObject and
				// getInt throw JSONException when either is absent.
				int pageCount = dataObject.getJSONObject("page").getInt("pageTotal");
				xlistview.setPageCount(pageCount);

				String answerListStr = dataObject.getString("answerList");
				List<ReplyMe> messageList = JsonUtil.toBeanList(answerListStr, new TypeToken<List<ReplyMe>>() {
				});
				// A refresh or page 1 replaces the rows, and any later page is appended; for
				// example, page 2 adds its rows below those of page 1.
				if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {
					adapter.clear();
				}
				if (messageList != null && messageList.size() != 0) {
					adapter.addAll(messageList);
				}
				// The empty view shows only when the adapter holds no rows after the merge, such
				// as when page 1 returns an empty list.
				loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);

				if (adapter == null) {
					adapter = new MyMessageAdapter(context);
					xlistview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// After 300 ms the list is made visible and updated, and mLoading is cleared, so
				// load-more stays blocked until then.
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
				// A non-success status is treated as "no data" rather than as a network error.
				updateFailureState(false);
				mLoading = false;
				break;
			}
		}

		/**
		 * The hasError flag only decides between the failure and empty views when the adapter is
		 * empty; with rows present both are hidden and the existing rows stay visible.
		 */
		private void updateFailureState(boolean hasError) {
			loadLayout.setVisibility(View.GONE);
			if (adapter.isEmpty()) {
				if (hasError) { // hasError:true，仅在请求出错时提示网络错误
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
			// A request failure passes true so the failure (retry) view appears when nothing has
			// been loaded yet.
			updateFailureState(true);
			mLoading = false;
		}
	}
}
