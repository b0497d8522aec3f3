/*
 * Shows a paged list of entries fetched by POST from a category endpoint, three per row through
 * TranslatorAdapter, with loading, retry and empty views around the list. onCreate builds the
 * views and calls loadFirstPageData, which resets the XListView to page 1 and hides it; loadData
 * then posts that page, and ListHandler either fills the adapter or picks a failure view.
 * Pull-to-refresh and load-more both reload whatever page the XListView currently reports. The
 * mLoading flag is set by loadData and cleared only by ListHandler, so load-more cannot start a
 * second request while one is pending.
 */
package com.tordavo.todayfocus.ui.leftMenu;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.OtherArticle;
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
 * 译者
 * 
 */
public class TranslatorActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	private TranslatorAdapter adapter;
	private XListView xlistview;
	private View loadFailLayout, loadNullLayout;
	private View loadingLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_left_menu_translator);
		setStateBarColor(-3167886);
		// initView must run first, because loadFirstPageData uses the views and the list that it
		// looks up.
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
		// The list stays hidden until the first successful response; ListHandler makes it visible
		// after a short delay.
		xlistview.setVisibility(View.GONE);

		adapter = new TranslatorAdapter(context);
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);
	}

	public void contentShare(View view) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Both the retry view and the empty view restart from page 1, so rows already loaded are
		// replaced when that response arrives.
		case R.id.view_load_fail:
		case R.id.view_load_null:
			loadFirstPageData();
			break;
		default:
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

	/**
	 * Stays true from the moment a request is sent until ListHandler finishes with it. On success
	 * it clears only after the 300 ms delayed task runs, so load-more calls in that window are
	 * ignored.
	 */
	private boolean mLoading = false;

	public void loadData(int page) {
		mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);

		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		// The body asks for type 6, the given page and Common.PAGE_SIZE rows; the page number
		// comes from the XListView, not from this class.
		requestMap.put("type", 6);
		requestMap.put("page", page);
		requestMap.put("limit", Common.PAGE_SIZE);

		HttpUtil.post(context,
				"http://www.newsportal.example/api5/category/otherAritcle",
				requestMap, new ListHandler());
	}

	/* 下拉刷新 */
	@Override
	public void onRefresh() {
		loadData(xlistview.getCurrentPage());
	}

	/* 上拉加载 */
	@Override
	public void onLoadMore() {
		if (!mLoading) {
			loadData(xlistview.getCurrentPage());
		}
	}

	private class ListHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject json = new JSONObject(content);
			int status = json.optInt("status");
			switch (status) {
			case Common.SUCCESS:
				loadFailLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);

				JSONObject data = json.optJSONObject("data");
				JSONObject page = data.getJSONObject("page");

				int pageTotal = page.getInt("pageTotal");
				xlistview.setPageCount(pageTotal);
				String listStr = data.getString("list");

				List<OtherArticle> translators = JsonUtil.toBeanList(listStr,
						new TypeToken<List<OtherArticle>>() {
						});

				// A refresh or a page-1 response replaces the rows, and any later page is appended
				// after those already held.
				if (xlistview.isRefreshing()
						|| xlistview.getCurrentPage() == 1) {
					adapter.clear();
				}

				if (translators != null && translators.size() != 0) {
					adapter.addAll(translators);
				}

				// adapter.getCount() counts rows of three, which is zero exactly when no entries
				// are held, so the empty view shows only when nothing at all is loaded.
				loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE
						: View.GONE);

				if (adapter == null) {
					adapter = new TranslatorAdapter(context);
					xlistview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

				// Showing the list and calling update(true) wait 300 ms, and mLoading is cleared
				// only then, after the adapter has already been refreshed.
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
				// Any status other than Common.SUCCESS is handled as an empty result, not as a
				// network failure.
				updateFailureState(false);
				mLoading = false;
				break;
			}
		}

		/**
		 * true means the request failed and shows the retry view. false means a status other
		 * than 1 and shows the empty view. Either view shows only when nothing is loaded; existing
		 * rows stay visible.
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

		/**
		 * Shows the retry view only when nothing is loaded, and frees mLoading so a later
		 * load-more can run.
		 */
		public void onFailure(Throwable error) {
			updateFailureState(true);
			mLoading = false;
		}
	}
}
