/*
 * Shows a paged list of message conversations under a fixed header row that opens CommentActivity.
 * Loading follows the same flow as the follow list: loadFirstPageData resets to page 1, loadData
 * posts token, page and limit, and CommentListHandler fills MessageAdapter and switches the
 * loading, failure and empty views. Tapping a conversation opens ChatActivity with that Message
 * and clears its unread count locally. Unlike the follow list, the empty view here is tappable to
 * reload, and the list is shown without a delay.
 */
package com.tordavo.todayfocus.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.Message;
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

public class MessageActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	private String token;

	private View loadingLayout;
	private View loadFailLayout;
	private LoadNullLayout loadNullLayout;
	private XListView xlistview;
	private MessageAdapter adapter;
	private boolean mLoading;// 是否正在加载数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		setStateBarColor(getResources().getColor(R.color.style_base));

		token = MyApplication.getInstance().getLoginUser().getToken();

		initView();
		loadFirstPageData();
	}

	public void initView() {
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = (LoadNullLayout) findViewById(R.id.view_load_null);

		loadFailLayout.setOnClickListener(this);
		// Both state views reload from page 1 through onClick.
		loadNullLayout.setOnClickListener(this);

		loadingLayout = findViewById(R.id.view_loading);

		xlistview = (XListView) findViewById(R.id.xListView1);
		View headerView = LayoutInflater.from(context).inflate(R.layout.message_header, null);
		// This header adds to getHeaderViewsCount(), which the item click handler subtracts.
		xlistview.addHeaderView(headerView);
		headerView.findViewById(R.id.commentLayout).setOnClickListener(this);

		xlistview.setVisibility(View.GONE);
		adapter = new MessageAdapter(context);
		xlistview.setAdapter(adapter);

		xlistview.setXListViewListener(this);

		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int listPosition, long arg3) {
				// For example, if getHeaderViewsCount() returns 2, listPosition 2 maps to adapter
				// row 0. Header taps fall outside the range and are ignored.
				int position = listPosition - xlistview.getHeaderViewsCount();
				if (position > -1 && position < adapter.getCount()) {
					final Message msg = adapter.getItem(position);
					Intent intent = new Intent(context, ChatActivity.class);
					// Passing the object as an extra compiles only because Message is Serializable
					// or Parcelable.
					intent.putExtra("message", msg);
					startActivity(intent);
					// Clears the unread badge locally, with no request sent here. The next reload
					// shows whatever count the server returns.
					msg.setCount(0);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.view_load_fail:
		case R.id.view_load_null:
			loadFirstPageData();
			break;
		case R.id.commentLayout:
			intent = new Intent(context, CommentActivity.class);
			startActivity(intent);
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

	public void loadData(int currentPage) {
		mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", token);
		map.put("page", currentPage);
		map.put("limit", Common.PAGE_SIZE);
		// Unlike the follow list, this request sends no type.
		HttpUtil.post(context, "https://www.app-server.example/api5/message/noRead", map, new CommentListHandler());
	}

	private class CommentListHandler extends HttpResponseHandler {

		@SuppressWarnings("unchecked")
		public void onSuccess(String content) throws Exception {
			JSONObject json = new JSONObject(content);
			int status = json.optInt("status");
			switch (status) {
			case Common.SUCCESS:
				loadFailLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				JSONObject data = json.optJSONObject("data");
				int totalPage = data.getJSONObject("page").getInt("pageTotal");
				xlistview.setPageCount(totalPage);
				String listStr = data.getString("list");
				List<Message> list = JsonUtil.toBeanList(listStr, new TypeToken<List<Message>>() {
				});
				// On a refresh or on page 1 the rows are replaced. Otherwise the new page is
				// appended.
				if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {
					adapter.clear();
				}
				if (list != null && list.size() != 0) {
					adapter.addAll(list);
				}
				// The list is shown and mLoading is cleared at once, so load-more is available
				// again immediately.
				adapter.notifyDataSetChanged();

				if (!xlistview.isShown()) {
					xlistview.setVisibility(View.VISIBLE);
				}
				xlistview.update(true);
				mLoading = false;
				break;

			default:
				// An empty adapter shows the tappable empty view, which reloads page 1.
				updateFailureState(false);
				mLoading = false;
				break;
			}
		}

		/**
		 * A full-screen state appears only when there are no rows. networkError chooses the
		 * failure view over the empty view.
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

	@Override
	public void onRefresh() {
		// Does not check mLoading. The handler clears the old rows because isRefreshing() is true.
		loadData(xlistview.getCurrentPage());

	}

	@Override
	public void onLoadMore() {
		if (!mLoading) {
			loadData(xlistview.getCurrentPage());
		}
	}

}
