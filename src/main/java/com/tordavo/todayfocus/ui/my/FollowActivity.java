/*
 * Shows a paged list of users from the server: the people the logged-in user follows, or that
 * user's followers, depending on the intent extra. onCreate reads the list type and token, builds
 * the views and requests page 1. loadData posts the request, and CommentListHandler fills the
 * shared adapter and switches between the loading, failure, empty and list views. mLoading is set
 * when a request starts and cleared when its handler finishes, and onLoadMore checks it so that
 * load-more requests do not overlap. Tapping a row opens that user's profile.
 */
package com.tordavo.todayfocus.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.Follow;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.ui.leftMenu.RecommendedActivity;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.LoadNullLayout;
import com.tordavo.todayfocus.view.listView.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FollowActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	/**
	 * Key of the intent extra. Its value picks the list and is also sent to the server as the
	 * "type" parameter.
	 */
	public static final String TYPE = "type";// 1:关注的人，2:粉丝
	public static final int MY_FOLLOW = 1;
	public static final int MY_FAN = 2;
	private String token;
	private int type;

	private View loadingLayout;
	private View loadFailLayout;
	private LoadNullLayout loadNullLayout;
	private XListView xlistview;
	private FollowAdapter adapter;
	/**
	 * onRefresh ignores this flag. Only onLoadMore checks it.
	 */
	private boolean mLoading;// 是否正在加载数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow);
		setStateBarColor(getResources().getColor(R.color.style_base));
		// Defaults to MY_FOLLOW when the extra is absent.
		type = getIntent().getIntExtra(TYPE, MY_FOLLOW);

		// Any value other than MY_FOLLOW, not only MY_FAN, gets the followers title and empty
		// text.
		String title = type == MY_FOLLOW ? "关注" : "粉丝";
		((TextView) findViewById(R.id.titleTxt)).setText(title);

		// Read once. getLoginUser() must return a user here, or this line throws.
		token = MyApplication.getInstance().getLoginUser().getToken();

		initView();
		loadFirstPageData();
	}

	public void initView() {
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = (LoadNullLayout) findViewById(R.id.view_load_null);

		// Only the followed list gets an empty-state button, and it opens RecommendedActivity.
		if (type == MY_FOLLOW) {
			loadNullLayout.setData("还没有关注的人", "快去关注你感兴趣的人吧，\n可以向他们咨询他们擅长领域内的问题！", "去关注", new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					startActivity(new Intent(context, RecommendedActivity.class));
				}
			});
		} else {
			loadNullLayout.setData("还没有人关注你", null, null, null);
		}

		// Tapping the failure view reloads from page 1 through onClick.
		loadFailLayout.setOnClickListener(this);

		loadingLayout = findViewById(R.id.view_loading);

		xlistview = (XListView) findViewById(R.id.xListView1);
		// Kept hidden until the first successful response makes it visible.
		xlistview.setVisibility(View.GONE);
		adapter = new FollowAdapter(context);
		xlistview.setAdapter(adapter);

		xlistview.setXListViewListener(this);

		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int listPosition, long arg3) {
				// List positions count header rows, so the header count is subtracted to get the
				// adapter index. For example, with one header, listPosition 1 becomes row 0. Taps
				// on headers or footers fall outside 0..getCount()-1 and are ignored.
				int position = listPosition - xlistview.getHeaderViewsCount();
				if (position > -1 && position < adapter.getCount()) {
					final Follow data = adapter.getItem(position);
					Intent intent = new Intent(context, OtherUserInfoActivity.class);
					intent.putExtra("userId", data.getYid());
					startActivity(intent);
				}
				Log.i("mytag", "videoView onitem" + position);
			}
		});
	}

	public void contentShare(View view) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_load_fail:
		case R.id.view_load_null:
			loadFirstPageData();
			break;

		default:
			break;
		}
	}

	public void loadFirstPageData() {
		// A full reload shows the loading view, resets the list to page 1 and hides it until the
		// handler shows it again.
		loadingLayout.setVisibility(View.VISIBLE);
		xlistview.reset();
		xlistview.setCurrentPage(1);
		xlistview.setVisibility(View.GONE);
		loadData(xlistview.getCurrentPage());
	}

	public void loadData(int currentPage) {
		mLoading = true;
		// Both state views are hidden while the request is pending. The handler decides which one,
		// if any, comes back.
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", token);
		map.put("type", type);
		map.put("page", currentPage);
		map.put("limit", Common.PAGE_SIZE);
		HttpUtil.post(context, "https://www.app-server.example/api5/user/myfriend", map, new CommentListHandler());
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
				// These get calls throw if "data", "page" or "pageTotal" is missing, and the
				// exception leaves onSuccess.
				int totalPage = data.getJSONObject("page").getInt("pageTotal");
				xlistview.setPageCount(totalPage);
				String listStr = data.getString("list");
				List<Follow> list = JsonUtil.toBeanList(listStr, new TypeToken<List<Follow>>() {
				});
				// On a refresh or on page 1 the rows are replaced. Otherwise the page is appended:
				// page 1 with 20 rows plus page 2 with 20 rows gives 40.
				if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {
					adapter.clear();
				}
				if (list != null && list.size() != 0) {
					adapter.addAll(list);
				}
				// The empty view depends on the merged row count, not on this page alone.
				loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				if (adapter == null) {
					adapter = new FollowAdapter(context);
					xlistview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

				// The list is shown after 300 ms. mLoading stays true until then, so onLoadMore
				// calls in that window are dropped.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (!xlistview.isShown()) {
							xlistview.setVisibility(View.VISIBLE);
						}
						xlistview.update(true);
						mLoading = false;
					}
				}, 300L);

				break;

			default:
				// A non-success status counts as a non-network error, so an empty adapter shows
				// the empty view rather than the retry view.
				updateFailureState(false);
				mLoading = false;
				break;
			}
		}

		/**
		 * Shared by the server-error and network-failure paths. A full-screen state appears only
		 * when there are no rows; if rows exist, both state views are hidden and the old rows stay
		 * visible.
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
		// Reloads whatever page is current. The handler clears the adapter because isRefreshing()
		// is true.
		loadData(xlistview.getCurrentPage());

	}

	@Override
	public void onLoadMore() {
		if (!mLoading) {
			loadData(xlistview.getCurrentPage());
		}
	}

}
