/*
 * Lists special columns page by page in ColumnAdapter, two to a row. onCreate builds the views and
 * calls loadFirstPageData, which shows the loading view, resets the list to page 1 and posts
 * through loadData. CommentListHandler reads the page total and the items from the response, fills
 * the adapter and switches between the loading, list, empty and failure views. Load-more events
 * from the list reach onLoadMore, which mLoading guards. The empty and failure views retry through
 * loadFirstPageData.
 */
package com.tordavo.todayfocus.ui.leftMenu;

import android.os.Bundle;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.SecialColumn;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.listView.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ColumnActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	private XListView xlistview;
	private ColumnAdapter adapter;
	/**
	 * Set while a request is outstanding and cleared on each handler path, so load-more cannot
	 * stack requests.
	 */
	private boolean mLoading;
	private View loadFailLayout, loadNullLayout;
	private View loadingLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_left_menu_column);
		setStateBarColor(0xff313131);
		initView();
		loadFirstPageData();
	}

	public void initView() {
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);
		loadingLayout = findViewById(R.id.view_loading);
		xlistview = (XListView) findViewById(R.id.xListView1);
		xlistview.setVisibility(View.GONE);
		adapter = new ColumnAdapter(context);
		xlistview.setAdapter(adapter);
		// Registering this activity makes the list call onRefresh and onLoadMore, and
		// pull-to-refresh is then turned off.
		xlistview.setXListViewListener(this);
		xlistview.setPullRefreshEnable(false);
	}

	public void contentShare(View view) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_load_null:
		case R.id.view_load_fail:
			loadFirstPageData();
			break;
		}
	}

	public void loadFirstPageData() {
		loadingLayout.setVisibility(View.VISIBLE);
		xlistview.reset();
		xlistview.setCurrentPage(1);
		xlistview.setVisibility(View.GONE);
		loadData(xlistview.getCurrentPage());
	}

	public void loadData(int page) {
		mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		// Type 2 with the requested page and Common.PAGE_SIZE items per page.
		requestMap.put("type", 2);
		requestMap.put("page", page);
		requestMap.put("limit", Common.PAGE_SIZE);
		HttpUtil.post(context, "http://www.newsapp.example/api5/special/list", requestMap, new CommentListHandler());
	}

	@Override
	public void onRefresh() {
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
				loadingLayout.setVisibility(View.GONE);
				JSONObject dataObject = object.optJSONObject("data");
				// This response is paged: data.page.pageTotal gives the page count and data.list
				// the items.
				int pageCount = dataObject.getJSONObject("page").getInt("pageTotal");
				xlistview.setPageCount(pageCount);
				String listStr = dataObject.getString("list");
				// The anonymous TypeToken subclass carries the full List<SecialColumn> type, which
				// a plain class literal cannot express.
				List<SecialColumn> list = JsonUtil.toBeanList(listStr, new TypeToken<List<SecialColumn>>() {
				});
				// Page 1 or a refresh replaces the rows and later pages append, so two pages of 10
				// leave 20 items.
				if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1)
					adapter.clear();
				if (list != null && list.size() != 0)
					adapter.addAll(list);
				loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				if (adapter == null) {
					adapter = new ColumnAdapter(context);
					xlistview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				if (!xlistview.isShown())
					xlistview.setVisibility(View.VISIBLE);
				xlistview.update(true);
				mLoading = false;
				break;
			default:
				// A non-success status counts as no data, so an empty list shows the empty view
				// rather than the failure view.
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
			xlistview.update(false);
		}

		@Override
		public void onFailure(Throwable error) {
			updateFailureState(true);
			mLoading = false;
		}
	}
}
