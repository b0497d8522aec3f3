/*
 * Shows a paged list of articles from the server in a fragment, with separate views for loading,
 * load failure and empty results. onActivityCreated reads the position argument, wires the views
 * in initView, then requests page 1. loadData sends the request and marks a load in progress.
 * ListHandler fills the adapter and reveals the list after a short delay. The shared mLoading flag
 * stops onLoadMore from sending a second request before the first one finishes.
 */
package com.tordavo.todayfocus.ui.leftMenu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.OtherArticle;
import com.tordavo.todayfocus.ui.newsDetail.NewsDetailActivity;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.listView.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class Hot_Item_Fragment extends Fragment implements View.OnClickListener,
		XListView.IXListViewListener {

	/**
	 * Read from the arguments under POSITION and sent as hot = fragmentPosition + 1, so position 0
	 * requests hot 1.
	 */
	int fragmentPosition;

	public final static String POSITION = "positon";

	private View layout;

	private Context context;

	private PersonAdapter adapter;

	/*** 中心部分的listView ***/
	private XListView xlistview;
	private View loadFailLayout;
	private View loadNullLayout;
	private View loadingLayout;
	/**
	 * Set by loadData; on success it is cleared only inside the delayed runnable, so a load-more
	 * within those 300 ms is skipped.
	 */
	private boolean mLoading;

	/** 创建碎片 **/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept so that initView can look up its child views after the activity is created.
		layout = inflater.inflate(R.layout.fragment_news, null);
		return layout;
	}

	/** 新建时的初始化 **/
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A missing POSITION key reads as 0.
		fragmentPosition = getArguments().getInt(POSITION);
		context = getActivity();
		// initView must run first, because loading touches the state views and the list it
		// assigns.
		initView();
		loadFirstPageData();
	}

	/*** 初始化View ***/
	public void initView() {
		// 中间请求数据部分View
		loadFailLayout = layout.findViewById(R.id.view_load_fail);
		loadNullLayout = layout.findViewById(R.id.view_load_null);
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);
		loadingLayout = layout.findViewById(R.id.view_loading);
		// 初始化中心部分的listView
		xlistview = (XListView) layout.findViewById(R.id.xListView1);
		// Stays hidden until a response arrives; the delayed runnable shows it only when there are
		// rows.
		xlistview.setVisibility(View.GONE);
		adapter = new PersonAdapter(context);
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);
		// 设置listview的条目点击处理方法
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Removes header rows from the index: with one header, tapped row 3 becomes
				// adapter item 2. Taps on a header or footer fall outside 0..count-1 and are
				// ignored.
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
			loadFirstPageData();
			break;
		}
	}

	/** 加载首页数据 **/
	public void loadFirstPageData() {
		loadingLayout.setVisibility(View.VISIBLE);
		// Resets the list to page 1 and hides it, so a retry always starts from the first page.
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
		requestMap.put("type", 1);
		// hot and type 1 select the articles; limit sets the page size.
		requestMap.put("hot", fragmentPosition + 1);
		requestMap.put("page", page);
		requestMap.put("limit", Common.PAGE_SIZE);
		HttpUtil.post(context, "http://www.newsapp.example/api5/category/otherAritcle", requestMap,
				new ListHandler());
	}

	/** 处理返回数据的类 **/
	private class ListHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			// optInt gives 0 when status is missing, which falls to the default branch unless it
			// equals Common.SUCCESS.
			JSONObject object = new JSONObject(content);
			int status = object.optInt("status");
			switch (status) {
			case Common.SUCCESS:
				loadFailLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				JSONObject dataObject = object.optJSONObject("data");
				// getJSONObject and getInt throw when page or pageTotal is missing, which ends the
				// method before the adapter is touched.
				int pageCount = dataObject.getJSONObject("page").getInt(
						"pageTotal");
				xlistview.setPageCount(pageCount);
				String listStr = dataObject.getString("list");
				List<OtherArticle> list = JsonUtil.toBeanList(listStr,
						new TypeToken<List<OtherArticle>>() {
						});
				// Page 1 and refreshes replace the rows, while later pages are appended.
				if (xlistview.isRefreshing()
						|| xlistview.getCurrentPage() == 1) {
					adapter.clear();
				}
				// A null or empty list leaves the existing rows in place.
				if (list != null && list.size() != 0) {
					adapter.addAll(list);
				}
				if (adapter == null) {
					adapter = new PersonAdapter(context);
					xlistview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

				// 延迟300毫秒显示内容
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						loadFailLayout.setVisibility(View.GONE);
						loadingLayout.setVisibility(View.GONE);
						// The empty view is judged on the merged rows, not on this response alone.
						loadNullLayout.setVisibility(adapter.getCount() == 0
								? View.VISIBLE : View.GONE);
						if (!xlistview.isShown() && adapter.getCount() != 0) {
							xlistview.setVisibility(View.VISIBLE);
						}
						xlistview.update(true);
						mLoading = false;
					}
				}, 300);
				break;
			default:
				// A non-success status counts as no data, not as a network error.
				updateFailureState(false);
				mLoading = false;
				break;
			}
		}

		/**
		 * Rows already loaded stay on screen. Only when the adapter is empty does it show the
		 * failure view for network errors or the empty view for a server status.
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

	/** 刷新时调用 **/
	@Override
	public void onRefresh() {
		// Reloads the page the list reports as current; because the list is refreshing, the
		// handler clears the old rows first.
		loadData(xlistview.getCurrentPage());
	}

	/** 加载更多时调用 **/
	@Override
	public void onLoadMore() {
		// Ignored while a request is in flight.
		if (!mLoading) {
			loadData(xlistview.getCurrentPage());
		}
	}
}
