/*
 * Shows the logged-in user's comments page by page in an XListView. onCreate builds the views and
 * requires a login user, then loadFirstPageData resets the list to page 1 and calls loadData,
 * which posts the token, type, limit and page. CommentListHandler then fills CommentAdapter or
 * shows the empty or failure overlay. mLoading is set by loadData and cleared when the handler
 * finishes a success, a rejected status or a failure, so onLoadMore skips overlapping requests.
 * Tapping a row opens the news or post detail screen, chosen by the item's type.
 */
package com.tordavo.todayfocus.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.MyComment;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.ui.circle.PostsDetailActivity;
import com.tordavo.todayfocus.ui.newsDetail.NewsDetailActivity;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.listView.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的-评论
 * 
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {

	private CommentAdapter adapter;
	private XListView xlistview;

	/**
	 * Overlays shown in place of the list: loading, a failure view that retries on tap, and a
	 * no-data view.
	 */
	private View loadLayout, loadFailLayout, loadNullLayout;

	/** 是否正在加载 */
	private boolean mLoading;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_comment);
		
		initView();

		user = MyApplication.getInstance().getLoginUser();
		// Without a login user there is no token for loadData, so the screen closes before any
		// request is made.
		if (user == null) {
			finish();
			return;
		}

		loadFirstPageData();
	}

	
	public void initView(){
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);
		loadLayout = findViewById(R.id.view_loading);
		
		String hint = getString(R.string.hint_no_data_my_comment);
		((TextView) findViewById(R.id.loadNoDataHint)).setText(hint);
		
		xlistview = (XListView) findViewById(R.id.xListView1);
		// 隐藏listview
		xlistview.setVisibility(View.GONE);
		adapter = new CommentAdapter(context);
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// XListView counts header views as rows, so the adapter index is the list position
				// minus the header count. With one header, row 1 maps to item 0 and the header
				// gives -1; the range check ignores that, and also a footer position equal to
				// getCount().
				position = position - xlistview.getHeaderViewsCount();
				if (position > -1 && position < adapter.getCount()) {
					MyComment item = adapter.getItem(position);

					Intent intent;
					// Type 1 items open the news detail under "news_id"; every other type opens
					// the post detail under "post_id".
					if (item.getType() == 1) {
						intent = new Intent(context, NewsDetailActivity.class);
						intent.putExtra("news_id", item.getId());
					} else {
						intent = new Intent(context, PostsDetailActivity.class);
						intent.putExtra("post_id", item.getId());
					}

					startActivity(intent);
				}
			}
		});
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_load_null:
		case R.id.view_load_fail:
			// Either overlay acts as a retry that starts again from page 1.
			loadFirstPageData();
			break;
		}
	}

	/**
	 * 加载第一页数据
	 */
	public void loadFirstPageData() {
		// The loading overlay stays up until the first response; each handler path hides it again.
		loadLayout.setVisibility(View.VISIBLE);
		xlistview.reset();
		xlistview.setCurrentPage(1);
		xlistview.setVisibility(View.GONE);
		loadData(xlistview.getCurrentPage());
	}

	/**
	 * 加载列表数据
	 */
	public void loadData(int page) {
		// Set before the request goes out and cleared in CommentListHandler, so onLoadMore ignores
		// calls while a request is pending.
		mLoading = true;

		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);

		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		// user is non-null here because onCreate finishes before loading when there is no login.
		requestMap.put("token", user.getToken());
		requestMap.put("type", 1);
		requestMap.put("limit", Common.PAGE_SIZE);
		requestMap.put("page", page);

		HttpUtil.post(context, "https://www.newsapp.example/api5/user/myComment", requestMap,
				new CommentListHandler());
	}

	@Override
	public void onRefresh() {
		// Reloads whatever page XListView reports as current; this class only ever sets it to 1,
		// so moving to later pages is left to XListView.
		loadData(xlistview.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		// 防止 正在自动加载，这时候有点击底部加载更多按钮
		if (!mLoading) {
			loadData(xlistview.getCurrentPage());
		}
	}

	/** 我的评论列表响应的handler */
	private class CommentListHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject jsonObject = new JSONObject(content);
			int status = jsonObject.optInt("status");
			switch (status) {
			case Common.SUCCESS:
				loadFailLayout.setVisibility(View.GONE);
				loadLayout.setVisibility(View.GONE);
				JSONObject datObject = jsonObject.optJSONObject("data");

				// getJSONObject, getInt and getString throw JSONException when "page", "pageTotal"
				// or "list" is missing, and the exception propagates out of onSuccess.
				JSONObject pageObject = datObject.getJSONObject("page");
				int pageCount = pageObject.getInt("pageTotal");
				xlistview.setPageCount(pageCount);

				String listJSON = datObject.getString("list");
				List<MyComment> list = JsonUtil.toBeanList(listJSON,
						new TypeToken<List<MyComment>>() {
						});

				// A refresh or page 1 replaces the rows, while later pages append. Example: page 1
				// with 20 items and then page 2 with 5 leaves 25 rows; a refresh clears back to
				// just the new result.
				if (xlistview.isRefreshing()
						|| xlistview.getCurrentPage() == 1) {
					adapter.clear();
				}

				if (list != null && list.size() != 0) {
					adapter.addAll(list);
				}

				// This checks the whole adapter, not this response, so an empty later page still
				// hides the no-data view when earlier pages have rows.
				loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE
						: View.GONE);

				if (adapter == null) {
					adapter = new CommentAdapter(context);
					xlistview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

				if (!xlistview.isShown()) {
					xlistview.setVisibility(View.VISIBLE);
				}
				xlistview.update(true);
				mLoading = false;

				break;

			// Any status other than Common.SUCCESS is shown as "no data" rather than as a network
			// failure.
			default:
				updateFailureState(false);
				mLoading = false;
				break;
			}
		}

		/**
		 * 请求失败后的更新操作
		 */
		private void updateFailureState(boolean isLoadFailure) {
			// Rows that already loaded stay visible when a later request fails. An overlay appears
			// only if the adapter is empty: the failure view for a transport error (isLoadFailure
			// true), the no-data view for a rejected status.
			loadLayout.setVisibility(View.GONE);
			if (adapter.isEmpty()) {
				if (isLoadFailure) {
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
