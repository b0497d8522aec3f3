/*
 * Lists the logged-in user's favorites page by page in an XListView. onCreate reads the login
 * token once, then loadFirstPageData resets to page 1 and loadData posts the token, page and
 * limit. The inner handler fills FavoriteAdapter or shows the empty or failure overlay. mLoading
 * guards onLoadMore against overlapping requests; on success it is cleared only after a 300 ms
 * delay, and on a rejected status or failure it is cleared at once. FavoriteAdapter removes rows
 * itself after a delete and reaches back into the public loadNullLayout to show the empty state.
 */
package com.tordavo.todayfocus.ui.my;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.MyColllect;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.ui.circle.PostsDetailActivity;
import com.tordavo.todayfocus.ui.newsDetail.NewsDetailActivity;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.LoadNullLayout;
import com.tordavo.todayfocus.view.listView.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/** 页面名称：收藏列表 */
public class FavoriteActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	/**
	 * Public so FavoriteAdapter can toggle the empty view after removing the last favorite.
	 */
	public LoadNullLayout loadNullLayout;
	private FavoriteAdapter adapter;
	private XListView xlistview;

	private View loadingLayout, loadFailLayout;


	/** 是否正在加载 */
	private boolean mLoading;
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_post);
		setStateBarColor(getResources().getColor(R.color.style_base));

		// A login user must exist before this screen starts; its token is read once here and
		// reused by every request.
		token = MyApplication.getInstance().getLoginUser().getToken();
		
		((TextView) findViewById(R.id.titleTxt)).setText("我的收藏");

		initView();
		loadFirstPageData();
	}

	public void initView() {
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = (LoadNullLayout)findViewById(R.id.view_load_null);
		loadNullLayout.setData("你还没有收藏任何文章、帖子或活动！", null, null, null);
		// Tapping the failure overlay reaches onClick, which retries from page 1.
		loadFailLayout.setOnClickListener(this);
		
		
		loadingLayout = findViewById(R.id.view_loading);
		xlistview = (XListView) findViewById(R.id.xListView1);
		
		// Converts a 10 dp row gap to pixels: density 2.0 gives 20 px and density 1.5 gives 15,
		// with any fraction truncated by the cast.
		int divideHeight = (int) (10 * getResources().getDisplayMetrics().density);
		xlistview.setDivider(new ColorDrawable(0xfff3f4f9));
		xlistview.setDividerHeight(divideHeight);
		
		xlistview.setVisibility(View.GONE);
		adapter = new FavoriteAdapter(context);
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Removes the header offset; positions on headers or footers fall outside
				// 0..getCount()-1 and are ignored.
				position = position - xlistview.getHeaderViewsCount();
				if (position > -1 && position < adapter.getCount()) {
					MyColllect data = adapter.getItem(position);

					Intent intent;
					// Type 1 opens the news detail with aid as "news_id"; any other type opens the
					// post detail with aid as "post_id".
					if (data.getType() == 1) {
						intent = new Intent(context, NewsDetailActivity.class);
						intent.putExtra("news_id", data.getAid());
					} else {
						intent = new Intent(context, PostsDetailActivity.class);
						intent.putExtra("post_id", data.getAid());
					}

					startActivity(intent);
				}
			}
		});
	}

	public void contentShare(View v) {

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

	/**
	 * 加载第一页数据
	 */
	public void loadFirstPageData() {
		// The loading overlay stays up and the list hidden until a response arrives; each handler
		// path hides the overlay again.
		loadingLayout.setVisibility(View.VISIBLE);
		xlistview.reset();
		xlistview.setCurrentPage(1);
		xlistview.setVisibility(View.GONE);

		loadData(xlistview.getCurrentPage());
	}

	/**
	 * 加载列表数据
	 */
	public void loadData(int page) {
		// Set before the request; onLoadMore checks it so requests do not stack.
		mLoading = true;

		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);

		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("token", token);
		requestMap.put("page", page);
		requestMap.put("limit", Common.PAGE_SIZE);

		HttpUtil.post(context, "https://www.newsapp.example/api5/user/myCollect", requestMap,
				new CommentListHandler());
	}

	@Override
	public void onRefresh() {
		// onRefresh skips the mLoading check, so a pull-to-refresh can start while another request
		// is still pending.
		loadData(xlistview.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		// 防止 正在自动加载，这时候有点击底部加载更多按钮
		if (!mLoading) {
			// Reloads the page XListView reports as current, and only when no request is pending.
			loadData(xlistview.getCurrentPage());
		}
	}

	/** 收藏列表响应的handler */
	private class CommentListHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject jsonObject = new JSONObject(content);
			int status = jsonObject.optInt("status");
			switch (status) {
			case Common.SUCCESS:
				loadFailLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				JSONObject datObject = jsonObject.optJSONObject("data");

				JSONObject pageObject = datObject.getJSONObject("page");
				int pageCount = pageObject.getInt("pageTotal");
				xlistview.setPageCount(pageCount);

				String listJSON = datObject.getString("list");
				List<MyColllect> list = JsonUtil.toBeanList(listJSON,
						new TypeToken<List<MyColllect>>() {
						});

				// Page 1 or a refresh replaces the adapter contents; later pages append to it.
				if (xlistview.isRefreshing()
						|| xlistview.getCurrentPage() == 1) {
					adapter.clear();
				}

				if (list != null && list.size() != 0) {
					adapter.addAll(list);
				}

				// This checks the whole adapter, so an empty later page keeps existing rows and
				// leaves the empty view hidden.
				loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE
						: View.GONE);

				if (adapter == null) {
					adapter = new FavoriteAdapter(context);
					xlistview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

				// The list is shown and updated, and mLoading cleared, 300 ms later on the Looper
				// of the thread that created this Handler. During that gap onLoadMore still sees
				// mLoading set and does nothing.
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

			// A non-success status with nothing loaded shows the empty view, not the retry view.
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
			// Rows that already loaded stay visible when a later request fails. Overlays appear
			// only for an empty adapter: the failure view for a transport error, the empty view
			// for a rejected status.
			loadingLayout.setVisibility(View.GONE);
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
