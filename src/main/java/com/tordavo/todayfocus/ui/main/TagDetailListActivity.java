/*
 * Shows a paged list of articles for one tag whose name arrives as an Intent extra, rendered by a
 * SearchAdapter inside an XListView. onCreate builds the views, sets the title to the tag and
 * calls loadFirstPageData, which shows the loading view, resets the list to page 1 and hands off
 * to loadData. loadData posts limit, page and tag name, cancelling the previous handler first;
 * refresh and load-more call it too. NewsListHandler parses the reply, fills or appends to the
 * adapter, switches between the loading, failed, empty and list views, and resets mLoading, which
 * gates load-more.
 */
package com.tordavo.todayfocus.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.SearchResult;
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

/**
 * @Title: 标签详情(列表)
 */

public class TagDetailListActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	/**
	 * Intent extra key carrying the tag name shown as the title and sent as "tname".
	 */
	public static final String TAG_NAME = "tagName";

	private View loadFailLayout, loadLayout, loadNullLayout;
	private TextView titleTxt;
	private XListView xlistview;
	private SearchAdapter adapter;
	private HttpHandler<String> handler;
	private String tagName;
	/**
	 * True while a request is pending; onLoadMore checks it so requests don't pile up.
	 */
	private boolean mLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tag_detail_list);
		initView();
		// titleTxt is only assigned inside initView, so the title can only be set after that call.
		tagName = getIntent().getStringExtra(TAG_NAME);
		titleTxt.setText(tagName);
		loadFirstPageData();
	}

	public void initView() {
		titleTxt = (TextView) findViewById(R.id.titleTxt);

		// 加载失败View
		loadFailLayout = findViewById(R.id.view_load_fail);
		// 数据为空View
		loadNullLayout = findViewById(R.id.view_load_null);
		// 加载失败View的点击事件
		loadFailLayout.setOnClickListener(this);
		// 数据为空View的点击事件
		loadNullLayout.setOnClickListener(this);
		// 加载中View
		loadLayout = findViewById(R.id.view_loading);
		// 设置下拉刷新和上拉加载时xListView的操作事件
		xlistview = (XListView) findViewById(R.id.xListView1);
		xlistview.setVisibility(View.GONE);
		// 设置适配器
		adapter = new SearchAdapter(context, tagName);
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);
		// 设置item的点击事件
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {

				// Header rows of the XListView are part of the position; with one header, position
				// 3 maps to adapter item 2, and a negative index (the header itself) opens
				// nothing.
				int index = position - xlistview.getHeaderViewsCount();
				if (index > -1) {
					SearchResult news = adapter.getItem(index);
					Intent intent = new Intent(context, NewsDetailActivity.class);
					intent.putExtra("news_id", news.getId());
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_load_fail: // 加载失败界面
		// Tapping the failed or empty view reloads from page 1.
		case R.id.view_load_null: // 数据为空界面
			loadFirstPageData();
			break;
		}
	}

	/**
	 * @Title: loadFirstPageData
	 * @Description: 重新加载数据
	 * @return void
	 */
	public void loadFirstPageData() {
		loadLayout.setVisibility(View.VISIBLE);
		// Page is reset to 1 before loadData reads it back through getCurrentPage.
		xlistview.reset();
		xlistview.setCurrentPage(1);
		xlistview.setVisibility(View.GONE);

		loadData(xlistview.getCurrentPage());
	}

	/**
	 * @Title: loadData
	 * @Description: 加载新闻数据
	 * @param page
	 *            请求页码
	 * @return void
	 */
	public void loadData(int page) {
		// Raised before posting so onLoadMore ignores scrolls until this request answers.
		mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);

		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("limit", Common.PAGE_SIZE);
		requestMap.put("page", page);
		// The tag name is sent under "tname"; page and limit give the slice, limit coming from
		// Common.PAGE_SIZE.
		requestMap.put("tname", tagName);
		// Any request still running is cancelled before its replacement is posted.
		if (handler != null) {
			handler.cancel(true);
		}
		handler = HttpUtil.post(context,
				"http://www.newsportal.example/api5/tags/tagsArticleList", requestMap,
				new NewsListHandler());
	}

	/**
	 * 下拉刷新
	 */
	public void onRefresh() {
		// Re-requests the list's current page rather than forcing page 1.
		loadData(xlistview.getCurrentPage());
	}

	/**
	 * 上拉加载更多
	 */
	public void onLoadMore() {
		if (!mLoading) {
			loadData(xlistview.getCurrentPage());
		}
	}

	private class NewsListHandler extends HttpResponseHandler {
		/**
		 * 请求网络成功
		 */
		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject obj = new JSONObject(content);
			int status = obj.optInt("status");

			switch (status) {
			case Common.SUCCESS:
				loadFailLayout.setVisibility(View.GONE);
				loadLayout.setVisibility(View.GONE);

				if (!xlistview.isShown()) {
					xlistview.setVisibility(View.VISIBLE);
				}
				
				JSONObject dataObject = obj.optJSONObject("data"); 
				JSONObject page = dataObject.getJSONObject("page");
				// pageTotal from the reply becomes the list's page count; a missing key throws out
				// of onSuccess.
				int pageCount = page.getInt("pageTotal");
				xlistview.setPageCount(pageCount);
				
				String listString = dataObject.getString("list");
				List<SearchResult> list = JsonUtil.toBeanList(listString,
						new TypeToken<List<SearchResult>>() {
						});

				// Items are replaced on a refresh or when the reply reports a single page,
				// otherwise appended; with pageTotal 4 each load-more stacks its page under
				// earlier ones.
				if (xlistview.isRefreshing() || xlistview.getPageCount() == 1) {
					adapter.clear();
				}

				if (list != null && list.size() != 0) {
					adapter.addAll(list);
				}

				// Follows the merged count, so the empty hint shows only when no items remain at
				// all.
				loadNullLayout
						.setVisibility(adapter.getCount() == 0 ? View.VISIBLE
								: View.GONE);

				if (adapter == null) {
					adapter = new SearchAdapter(context, tagName);
					xlistview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				xlistview.update(true);

				break;
			default:
				updateFailureState(false);
				break;
			}
			// Reset after success or a non-success status alike, letting the next load-more
			// through.
			mLoading = false;
		}

		/**
		 * @Title: updateFailureState
		 * @Description: 查询失败时更新显示状态
		 * @return void
		 */
		private void updateFailureState(boolean isNetErr) {
			// A network error (isNetErr) shows the failed view and a bad status the empty view,
			// but only when the adapter is empty; existing items stay on screen with both views
			// hidden.
			loadLayout.setVisibility(View.GONE);
			// 如果此时无任何数据，则显示加载失败或数据为空的界面
			if (adapter.isEmpty()) {
				if (isNetErr) {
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
			// 设置列表的显示状态
			xlistview.update(false);
		}

		/**
		 * 网络请求失败
		 */
		@Override
		public void onFailure(Throwable error) {
			// Network failure path passes true so the failed view, not the empty one, can appear.
			updateFailureState(true);
			mLoading = false;
		}

	}

}
