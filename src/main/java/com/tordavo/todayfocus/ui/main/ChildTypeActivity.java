/*
 * Shows a paged list of articles for one category. The category id and screen title come from
 * intent extras. loadFirstPageData resets the XListView to page 1 and calls loadData, and loadData
 * posts the request with a NewsListHandler. The handler switches between the loading, failure and
 * empty layouts and fills the shared adapter. Three fields tie the flow together: the handler
 * field keeps only one request in flight, mLoading stops overlapping load-more calls, and the
 * failure and empty layouts double as retry buttons.
 */
package com.tordavo.todayfocus.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.News;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.ui.newsDetail.NewsDetailActivity;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.listView.XListView;
import com.lidroid.xutils.http.HttpHandler;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ChildTypeActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	/**
	 * The list is hidden until the first successful response, and the loading layout shows in its
	 * place.
	 */
	private XListView xlistview;
	private View loadFailLayout;
	private View loadNullLayout;
	private View loadLayout;
	private NewsListAdapter adapter;
	private boolean mLoading;
	public static final String ID = "id";
	public static final String TITLE = "title";

	private String id;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		id = getIntent().getStringExtra(ID);
		title = getIntent().getStringExtra(TITLE);
		initView();
		loadFirstPageData();
	}

	public void initView() {
		TextView titleTxt = (TextView) findViewById(R.id.titleTxt);
		titleTxt.setText(title);

		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);
		String hint = getString(R.string.hint_no_data_search);
		((TextView) findViewById(R.id.loadNoDataHint)).setText(hint);
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);
		loadLayout = findViewById(R.id.view_loading);
		xlistview = (XListView) findViewById(R.id.xListView1);
		xlistview.setVisibility(View.GONE);
		adapter = new NewsListAdapter(context);
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The click position counts header views, so they are subtracted first. With one
				// header, position 3 maps to item 2. A tap on the header itself gives -1 and is
				// ignored.
				int index = arg2 - xlistview.getHeaderViewsCount();
				if (index > -1) {
					Intent detailIntent = new Intent(ChildTypeActivity.this, NewsDetailActivity.class);
					detailIntent.putExtra("news_id", adapter.getItem(index).getId());
					startActivity(detailIntent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both the "no data" and "load failed" views act as retry buttons that restart from page
		// 1.
		case R.id.view_load_null:
		case R.id.view_load_fail:
			loadFirstPageData();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the full-screen loading view and hides the list, then requests page 1.
	 */
	public void loadFirstPageData() {
		loadLayout.setVisibility(View.VISIBLE);
		xlistview.reset();
		xlistview.setCurrentPage(1);
		xlistview.setVisibility(View.GONE);
		loadData(xlistview.getCurrentPage());
	}

	public void loadData(int page) {
		mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("limit", Common.PAGE_SIZE);
		params.put("page", page);
		params.put("type", "article");
		params.put("type_id", id);

		// Any earlier request is cancelled first, so a late response for a stale page cannot be
		// merged after a newer one.
		if (handler != null) {
			handler.cancel(true);
		}
		handler = HttpUtil.post(this, "http://www.newsportal.example/api5/category/listArticle", params, new NewsListHandler());
	}

	@Override
	public void onRefresh() {
		// Requests whatever page the XListView currently reports, unlike loadFirstPageData, which
		// forces page 1.
		loadData(xlistview.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		// mLoading blocks a second load-more while one is still pending. Refresh skips this check
		// but still cancels the earlier request in loadData.
		if (!mLoading)
			loadData(xlistview.getCurrentPage());
	}

	/**
	 * Holds the current in-flight request, so loadData can cancel it before starting the next one.
	 */
	private HttpHandler<String> handler;

	private class NewsListHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String response) throws Exception {
			JSONObject json = new JSONObject(response);
			int status = json.optInt("status");
			switch (status) {
			case Common.SUCCESS:// 请求成功
				loadFailLayout.setVisibility(View.GONE);
				loadLayout.setVisibility(View.GONE);
				// Makes the list visible only on the first successful load after loadFirstPageData
				// hid it.
				if (!xlistview.isShown()) {
					xlistview.setVisibility(View.VISIBLE);
				}
				JSONObject data = json.optJSONObject("data");
				int pageTotal = data.getJSONObject("page").getInt("pageTotal");
				xlistview.setPageCount(pageTotal);
				String listJson = data.getString("list");
				List<News> news = JsonUtil.toBeanList(listJson, new TypeToken<List<News>>() {
				});
				// Items are cleared on a pull-refresh, or when the server reports a single page.
				// In both cases the response replaces the list instead of being appended.
				if (xlistview.isRefreshing() || xlistview.getPageCount() == 1) {
					adapter.clear();
				}
				// An empty page on success leaves the existing items untouched.
				if (news == null || news.size() == 0) {
					// 如果加载下一页,并且服务器没问题,那么就是没有更多数据了
				} else {
					adapter.addAll(news);
				}
				// The empty view appears only when the adapter holds nothing at all after the
				// merge, not when just this page was empty.
				loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);

				if (adapter == null) {
					adapter = new NewsListAdapter(context);
					xlistview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				xlistview.update(true);

				break;
			default:
				// A non-success status is treated as "no data" rather than as a network failure.
				updateFailureState(false);
				break;
			}
			// This is reset after both success and non-success statuses, so onLoadMore can run
			// again.
			mLoading = false;

		}

		/**
		 * Chooses the placeholder to show. isLoadFail true, from onFailure, shows the
		 * retry-on-failure view; false, from a bad status, shows the empty view. Either view
		 * appears only when the adapter is empty. If items were already loaded, they stay visible
		 * and both placeholders are hidden.
		 */
		private void updateFailureState(boolean isLoadFail) {
			loadLayout.setVisibility(View.GONE);
			if (adapter.isEmpty()) {
				if (isLoadFail) {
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
			updateFailureState(true);
			mLoading = false;
		}
	}
}
