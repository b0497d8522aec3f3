/*
 * Activity form of the paged article list. It requests type 7 with no hot parameter, opens
 * NewsDetailActivity for a tapped row, and swaps between loading, failure and empty views.
 * onCreate wires the views and then loads page 1. CommentListHandler merges each page into
 * LongArticleAdapter and updates the list at once, with no delay. mLoading is set by loadData and
 * cleared by every handler path, and onLoadMore checks it before asking for the next page.
 */
package com.tordavo.todayfocus.ui.leftMenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.OtherArticle;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.ui.newsDetail.NewsDetailActivity;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.listView.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class LongArticleActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	private LongArticleAdapter adapter;

	/*** 中心部分的listView ***/
	private XListView xlistview;
	private View loadFailLayout;
	private View loadNullLayout;
	private View loadingLayout;
	/**
	 * True from loadData until the handler finishes; onLoadMore sends nothing while it is set.
	 */
	private boolean mLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_left_menu_long_article);
		setStateBarColor(0xFF0075A9);
		initView();
		loadFirstPageData();
	}

	/*** 初始化View ***/
	public void initView() {
		// 中间请求数据部分View
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);
		loadingLayout = findViewById(R.id.view_loading);
		// 初始化中心部分的listView
		xlistview = (XListView) findViewById(R.id.xListView1);
		// Hidden until the first successful response.
		xlistview.setVisibility(View.GONE);
		adapter = new LongArticleAdapter(context);
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);
		// 设置listview的条目点击处理方法
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Header rows are subtracted, so only indexes inside the adapter open details.
				position = position - xlistview.getHeaderViewsCount();
				if (position > -1 && position < adapter.getCount()) {
					Intent intent = new Intent(context,
							NewsDetailActivity.class);
					intent.putExtra("news_id",
							adapter.getItem(position).getId());
					startActivity(intent);
				}
			}
		});
	}

	/*** 点击分享图片的事件 ***/
	public void contentShare(View view) {

	}

	/** 点击事件处理方法 **/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_load_null:
		case R.id.view_load_fail:
			// Both the empty view and the failure view retry from page 1.
			loadFirstPageData();
			break;
		}
	}

	/** 加载首页数据 **/
	public void loadFirstPageData() {
		loadingLayout.setVisibility(View.VISIBLE);
		// reset and page 1 make the handler replace the rows rather than append to them.
		xlistview.reset();
		xlistview.setCurrentPage(1);
		xlistview.setVisibility(View.GONE);
		loadData(xlistview.getCurrentPage());
	}

	/** 加载数据 **/
	public void loadData(int page) {
		mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		// Unlike the fragment, this request has no hot key.
		requestMap.put("type", 7);
		requestMap.put("page", page);
		requestMap.put("limit", Common.PAGE_SIZE);
		HttpUtil.post(context, "http://www.newsapp.example/api5/category/otherAritcle", requestMap,
				new CommentListHandler());
	}

	/** 刷新时调用 **/
	@Override
	public void onRefresh() {
		// Reloads the current page; the refreshing state makes the handler clear the old rows
		// first.
		loadData(xlistview.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		if (!mLoading) {
			loadData(xlistview.getCurrentPage());
		}
	}

	/** 处理返回数据的类 **/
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
				int pageCount = dataObject.getJSONObject("page").getInt(
						"pageTotal");
				xlistview.setPageCount(pageCount);
				String listStr = dataObject.getString("list");
				List<OtherArticle> list = JsonUtil.toBeanList(listStr,
						new TypeToken<List<OtherArticle>>() {
						});
				// Page 1 and refreshes replace the rows; later pages append.
				if (xlistview.isRefreshing()
						|| xlistview.getCurrentPage() == 1) {
					adapter.clear();
				}
				if (list != null && list.size() != 0) {
					adapter.addAll(list);
				}
				// The empty view is set here, straight after merging, from the total row count.
				loadNullLayout
						.setVisibility(adapter.getCount() == 0 ? View.VISIBLE
								: View.GONE);
				if (adapter == null) {
					adapter = new LongArticleAdapter(context);
					xlistview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// The list is made visible on every success, even with zero rows.
				if (!xlistview.isShown()) {
					xlistview.setVisibility(View.VISIBLE);
				}
				xlistview.update(true);
				// Cleared at once, so a load-more can follow right after a response.
				mLoading = false;
				break;
			default:
				// A non-success status shows the empty view when there are no rows.
				updateFailureState(false);
				mLoading = false;
				break;
			}
		}

		/**
		 * Keeps loaded rows visible. An empty adapter shows the failure view for network errors
		 * and the empty view otherwise.
		 */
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
