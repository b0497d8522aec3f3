/*
 * Shows the Master entries of one group, or of all groups when no group_id extra arrives, in a
 * paged XListView filled by POST requests. onCreate reads the extra and the login token, initView
 * wires the views and the adapter, and loadFirstPageData resets the list to page 1 before calling
 * loadData. ListHandler parses each reply and clears the adapter for page 1 or a pull refresh. It
 * then appends the page and switches between the list, the empty view and the fail view. The
 * mLoading flag is shared by loadData, onLoadMore and ListHandler.
 */
package com.tordavo.todayfocus.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.Master;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.ui.my.OtherUserInfoActivity;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.LoadNullLayout;
import com.tordavo.todayfocus.view.listView.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 哪些大v加入该圈子
 */
public class Group_MasterActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	private XListView xlistview;
	private Group_MasterAdapter adapter;
	private View loadFailLayout;
	private LoadNullLayout loadNullLayout;
	private View loadingLayout;
	private boolean mLoading;
	/**
	 * Null when the intent has no group_id extra; then the title reads 所有达人 and loadData leaves
	 * group_id out of the request.
	 */
	private String group_id;
	/**
	 * Stays null when nobody is logged in; loadData still puts it into the request map.
	 */
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow);

		group_id = this.getIntent().getStringExtra("group_id");
		User user = MyApplication.getInstance().getLoginUser();
		if (user != null)
			token = user.getToken();

		// initView must run first, because loadFirstPageData uses loadingLayout and xlistview,
		// which initView looks up.
		initView();
		loadFirstPageData();
	}

	public void initView() {
		// ----------titleLayout
		TextView titleTxt = (TextView) findViewById(R.id.titleTxt);
		if (group_id != null)
			titleTxt.setText("看点达人");
		else
			titleTxt.setText("所有达人");

		// ----------myListView
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = (LoadNullLayout) findViewById(R.id.view_load_null);
		loadNullLayout.setData("还没有达人数据", null, null, null);
		loadFailLayout.setOnClickListener(this);

		loadingLayout = findViewById(R.id.view_loading);

		xlistview = (XListView) findViewById(R.id.xListView1);
		// Stays hidden until the delayed runnable in ListHandler shows it after a successful
		// reply.
		xlistview.setVisibility(View.GONE);
		adapter = new Group_MasterAdapter(context); // 设置myAdapter
		xlistview.setAdapter(adapter);// 设置myAdapter
		xlistview.setXListViewListener(this);
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions count header rows, so they are shifted back; e.g. with one
				// header, position 3 is adapter item 2. Taps on headers or footers fall outside
				// the range and are ignored.
				int index = position - xlistview.getHeaderViewsCount();
				if (index < 0 || index >= adapter.getCount()) return;
				Master data = adapter.getItem(index);
				Intent intent = new Intent(context, OtherUserInfoActivity.class);
				intent.putExtra("userId", data.getId());
				context.startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Both placeholder views restart from page 1; in this class only loadFailLayout is given
		// this listener.
		switch (v.getId()) {
		case R.id.view_load_fail:
		case R.id.view_load_null:
			loadFirstPageData();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the loading view and hides the list; after a failure the list stays hidden and the
	 * fail or empty view shows instead.
	 */
	public void loadFirstPageData() {
		loadingLayout.setVisibility(View.VISIBLE);
		xlistview.reset();
		xlistview.setCurrentPage(1); // 不设置的话，将无法进行更多操作
		xlistview.setVisibility(View.GONE);
		loadData(xlistview.getCurrentPage());
	}

	public void loadData(int page) {
		// mLoading blocks onLoadMore while a request is pending; only the delayed success runnable,
		// a status other than 1 or onFailure clear it.
		mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("token", token);
		if (group_id != null)
			requestMap.put("group_id", group_id);
		requestMap.put("page", page);
		// Asks for Common.PAGE_SIZE rows of the given page; the reply's pages value is later
		// passed to setPageCount.
		requestMap.put("limit", Common.PAGE_SIZE);
		HttpUtil.post(context, "https://api.example/api5/group/master", requestMap, new ListHandler());
	}

	@Override
	public void onRefresh() {
		// Reloads the page XListView reports as current; ListHandler drops old rows when
		// isRefreshing reports true or that page is 1.
		loadData(xlistview.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		if (!mLoading) { // 如果没有在刷新
			loadData(xlistview.getCurrentPage());
		}
	}

	private class ListHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject root = new JSONObject(content);
			// optInt reads a missing or non-numeric status as 0.
			int status = root.optInt("status");
			switch (status) {
			case Common.SUCCESS:
				loadFailLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);

				JSONObject data = root.optJSONObject("data");
				// --------------此类分页要设置最大页码
				// 数--------------
				int pageCount = data.getInt("pages");
				xlistview.setPageCount(pageCount);
				// -----------------------------------------------------------------
				String list = data.getString("list");
				List<Master> masters = JsonUtil.toBeanList(list, new TypeToken<List<Master>>() {
				});

				// 下拉刷新或加载第一页时清除所有数据
				if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {
					adapter.clear();
				}

				// A null or empty page adds nothing, so with an empty adapter the empty view is
				// shown next.
				if (masters != null && masters.size() != 0) {
					adapter.addAll(masters);
				}

				// 判断是否加载为空
				loadNullLayout.setVisibility(adapter.getCount() != 0 ? View.GONE : View.VISIBLE);

				if (adapter == null) {
					adapter = new Group_MasterAdapter(context); // 设置myAdapter
					xlistview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

				// The list is revealed, update(true) called and mLoading cleared only after 300
				// ms, so onLoadMore stays blocked during that delay.
				new Handler().postDelayed(new Runnable() { // 延迟效果
					public void run() {
						if (!xlistview.isShown()) {
							xlistview.setVisibility(View.VISIBLE);
						}
						xlistview.update(true);
						mLoading = false; // 刷新成功
					}
				}, 300);

				break;

			default:
				// A non-success status counts as an empty result, not an error: the empty view
				// shows only if no rows are listed yet.
				updateFailureState(false);
				mLoading = false;
			}
		}

		/**
		 * error picks the placeholder shown while the adapter has no rows: true shows the fail
		 * view with its retry click, false the empty view. With rows already loaded both are
		 * hidden, so the old rows remain. update(false) is called in every case.
		 */
		private void updateFailureState(boolean error) {
			loadingLayout.setVisibility(View.GONE);
			if (adapter.isEmpty()) {
				if (error) {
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
			// A request failure shows the fail view when nothing is listed.
			updateFailureState(true);
			mLoading = false; // 刷新失败
		}
	}
}
