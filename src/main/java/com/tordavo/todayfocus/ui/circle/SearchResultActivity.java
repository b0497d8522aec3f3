/*
 * Shows a paged list of posts matching the keyword passed in the launching intent, and opens
 * PostsDetailActivity for a tapped row. loadFirstPageData resets the list to page 1 and shows the
 * loading view. loadData then posts the keyword, page and page size, and CommentListHandler fills
 * the adapter and switches between the list, the empty view and the failure view. XListView keeps
 * the current page and page count, and its refresh and load-more callbacks request the current
 * page again. mLoading is set when a request starts and cleared by the handler's branches, so
 * load-more does not start another request while one is pending.
 */
package com.tordavo.todayfocus.ui.circle;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.BanKuai;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.LoadNullLayout;
import com.tordavo.todayfocus.view.listView.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SearchResultActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	/**
	 * Name of the intent extra that carries the search keyword; SearchActivity uses this constant
	 * when starting this screen.
	 */
	public static final String KEY_WORD = "keyWord";

	private String keyWord;

	private XListView xlistview;
	private GroupAdapter adapter;
	private View loadingLayout;
	private View loadFailLayout;
	private LoadNullLayout loadNullLayout;
	/**
	 * Set in loadData and cleared by the response handler; only onLoadMore checks it.
	 */
	private boolean mLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_search_result);
		keyWord = getIntent().getStringExtra(KEY_WORD);
		initView();
		loadFirstPageData();
	}

	public void initView() {
		((TextView) findViewById(R.id.titleTxt)).setText(keyWord);
		
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = (LoadNullLayout) findViewById(R.id.view_load_null);
		loadNullLayout.setData("暂无搜索结果", null, null, null);
		// Tapping either the failure view or the empty view retries from page 1 through onClick.
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);
		loadingLayout = findViewById(R.id.view_loading);

		xlistview = (XListView) findViewById(R.id.xListView1);
		int divideHeight = (int) (getResources().getDisplayMetrics().density * 10);
		xlistview.setDivider(new ColorDrawable(0xFFF3F4F9));
		xlistview.setDividerHeight(divideHeight);
		// The list stays hidden until the first successful response, so the loading view is what
		// shows first.
		xlistview.setVisibility(View.GONE);
		adapter = new GroupAdapter(context);
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions include the XListView header rows, so they are subtracted. With one
				// header, tapping position 3 opens adapter item 2, and taps on headers or footers
				// fall outside the range and are ignored.
				position = position - xlistview.getHeaderViewsCount();
				if (position > -1 && position < adapter.getCount()) {
					BanKuai banKuai = adapter.getItem(position);

					Intent intent = new Intent(context, PostsDetailActivity.class);
					intent.putExtra("post_id", banKuai.getId());
					startActivity(intent);
				}
			}
		});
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
		default:
			break;
		}
	}

	public void loadFirstPageData() {
		loadingLayout.setVisibility(View.VISIBLE);
		// Resetting the list and forcing page 1 makes the handler clear old rows instead of
		// appending to them.
		xlistview.reset();
		xlistview.setCurrentPage(1);
		xlistview.setVisibility(View.GONE);
		loadData(xlistview.getCurrentPage());
	}

	public void loadData(int page) {
		mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
		HashMap<String, Object> requestMap = new HashMap<>();
		requestMap.put("name", keyWord);
		requestMap.put("page", page);
		// The response carries this page's matching posts plus the total page count.
		requestMap.put("limit", Common.PAGE_SIZE);
		HttpUtil.post(context, "http://www.newsapp.example/api5/index.php/post/list", requestMap, new CommentListHandler());
	}

	@Override
	public void onRefresh() {
		loadData(xlistview.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		// Skips the request while one is still in flight, so repeated load-more calls do not fetch
		// the same page twice.
		if (!mLoading) {
			loadData(xlistview.getCurrentPage());
		}
	}

	private class CommentListHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject jsonObject = new JSONObject(content);
			int status = jsonObject.optInt("status");
			switch (status) {
			case Common.SUCCESS:
				loadFailLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				JSONObject dataObj = jsonObject.optJSONObject("data");
				// The total page count is stored on the list next to its current page.
				int pageCount = dataObj.getInt("pages");
				xlistview.setPageCount(pageCount);
				String listStr = dataObj.getString("list");
				List<BanKuai> list = JsonUtil.toBeanList(listStr, new TypeToken<List<BanKuai>>() {
				});
				// A refresh or a page-1 load replaces the rows; any later page is appended to the
				// existing ones.
				if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {
					adapter.clear();
				}
				if (list != null && list.size() != 0) {
					adapter.addAll(list);
				}
				// The empty view depends on the total rows after merging, not on whether this page
				// alone was empty.
				loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				if (adapter == null) {
					adapter = new GroupAdapter(context);
					xlistview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				if (!xlistview.isShown())
					xlistview.setVisibility(View.VISIBLE);
				// The list gets true here and false from updateFailureState, each time after the
				// adapter state is settled.
				xlistview.update(true);
				mLoading = false;
				break;
			default:
				updateFailureState(false);
				mLoading = false;
			}
		}

		/**
		 * When rows are already shown, a failed page keeps them and hides both overlays. Only an
		 * empty list shows an overlay: the failure view for network errors and the empty view for
		 * a non-success status.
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
			// Transport errors arrive here and are flagged as network errors, so an empty list
			// shows the failure view, which retries when tapped.
			updateFailureState(true);
			mLoading = false;
		}
	}
}
