/*
 * Shows a paged list of article sources fetched by POST, under a header view that holds a picture
 * banner and a recent-update list taken from the same answer. onCreate builds the views with the
 * list hidden and asks for page 1. CommentListHandler parses each answer and feeds the header. On
 * page 1 or a refresh it clears the adapter, otherwise it appends, and then it shows the list. The
 * empty and failure views both restart from page 1. The mLoading flag, shared by loadData, the
 * handler and onLoadMore, keeps load-more from sending while a request is pending.
 */
package com.tordavo.todayfocus.ui.leftMenu;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.FriendRecentUpdate;
import com.tordavo.todayfocus.model.HeadPic;
import com.tordavo.todayfocus.model.OtherArticle;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.ui.newsDetail.AuthorArticleActivity;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.BannerLayout;
import com.tordavo.todayfocus.view.listView.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FriendsActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{

	private View loadFailLayout;
	private View loadNullLayout;
	private XListView xlistview;
	private FriendsAdapter adapter;
	private FriendHeaderView headerView;
	private View loadingLayout;
	private boolean mLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_left_menu_friends);
		
		setStateBarColor(0xff598d81);
		initView();
		// Must follow initView, because loadFirstPageData uses loadingLayout and xlistview, which
		// are set there.
		loadFirstPageData();
	}

	public void initView() {
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);
		
		loadingLayout = findViewById(R.id.view_loading);
		xlistview = (XListView) findViewById(R.id.xListView1);
		
		// The header is added before setAdapter below, so it belongs to the list from the start
		// and counts in getHeaderViewsCount.
		initHeaderView();
		
		// Stays hidden until the first successful answer makes it visible in CommentListHandler.
		xlistview.setVisibility(View.GONE);
		adapter = new FriendsAdapter(context);
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);
		// With pull-to-refresh off, further pages arrive through onLoadMore, and a full reload
		// comes only from the retry views.
		xlistview.setPullRefreshEnable(false);
		xlistview.setDivider(new ColorDrawable(0xffdcdcdc));
		xlistview.setDividerHeight(1);
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions include header rows, so they are shifted to adapter indexes: with one
				// header, position 0 is the header and gives -1, which is ignored, and position 1
				// gives item 0.
				int index = position - xlistview.getHeaderViewsCount();
				if(index>-1){
					Intent authorArticleIntent = new Intent(context, AuthorArticleActivity.class);
					authorArticleIntent.putExtra("type", "source");
					authorArticleIntent.putExtra("author article", adapter.getItem(index));
					startActivity(authorArticleIntent);
				}
				
			}
			
		});
		
	}

	private void initHeaderView() {
		headerView = new FriendHeaderView(context);
		xlistview.addHeaderView(headerView);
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
	 * Shows the loading view, hides the list, puts the list back on page 1 and requests that page;
	 * used at start and by both retry views.
	 */
	public void loadFirstPageData() {
		loadingLayout.setVisibility(View.VISIBLE);
		xlistview.reset();
		xlistview.setCurrentPage(1);
		xlistview.setVisibility(View.GONE);
		loadData(xlistview.getCurrentPage());
	}
	
	public void loadData(int page) {
		
		// While this is true, onLoadMore sends nothing. It is cleared by any answer of the server or by
		// onFailure.
		mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);

		// Parameters are a fixed type of 4, the app's version name, the page number and
		// Common.PAGE_SIZE rows per page.
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("type", 4);
		requestMap.put("version", getVersion());
		requestMap.put("page", page);
		requestMap.put("limit", Common.PAGE_SIZE);

		// The answer goes to CommentListHandler, whose onSuccess or onFailure clears mLoading.
		HttpUtil.post(context, "http://www.newsapp.example/api5/category/otherAritcle", requestMap, new CommentListHandler());
	}
	private class CommentListHandler extends HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject json = new JSONObject(content);
			// optInt gives 0 when status is missing. Any status other than Common.SUCCESS takes
			// the default branch and is treated as an empty answer, not a network failure.
			int status = json.optInt("status");
			switch (status) {
			case Common.SUCCESS:
				loadFailLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);

				JSONObject data = json.optJSONObject("data");
				JSONObject page = data.getJSONObject("page");
				int count = page.getInt("pageTotal");
				xlistview.setPageCount(count);
				
				// The banner and the recent updates are replaced from every successful page, not
				// only page 1.
				setHeaderData(data);
				setRecentUpdate(data);
				
				
				String listStr = data.getString("list");
				List<OtherArticle> list = JsonUtil.toBeanList(listStr, new TypeToken<List<OtherArticle>>() {});

				// Page 1 or a refresh replaces the rows, while later pages append: a page 2 with
				// 10 items after a page 1 with 10 leaves 20 rows.
				if(xlistview.isRefreshing()||xlistview.getCurrentPage() == 1){
					adapter.clear();
				}
				
				if(list != null && list.size() != 0){
					adapter.addAll(list);
				}
				
				// The empty view depends on the total row count, so an empty later page keeps the
				// earlier rows on screen.
				loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				if (adapter == null) {
					adapter = new FriendsAdapter(context);
					xlistview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				if(!xlistview.isShown()){
					xlistview.setVisibility(View.VISIBLE);
				}
				// The list gets true here and false from updateFailureState.
				xlistview.update(true);
				mLoading = false;
				break;
			default:
				updateFailureState(false);
				mLoading = false;
				break;
			}
		}
		/**
		 * A missing recent_update gives an empty string from optString, so the header receives
		 * null instead of a list.
		 */
		private void setRecentUpdate(JSONObject data) {
			String recentUpdate = data.optString("recent_update");
			List<FriendRecentUpdate> recentUpdateList = null;
			if(!TextUtils.isEmpty(recentUpdate)){
				// Parsed with fastjson, while the article list goes through JsonUtil with a Gson
				// TypeToken.
				recentUpdateList = JSON.parseArray(recentUpdate, FriendRecentUpdate.class);
			}
			headerView.setRecentUpdate(recentUpdateList);
		}

		private void setHeaderData(JSONObject data) {
			String ad = data.optString("ad");
			
			List<HeadPic> headList = null;
			if(!TextUtils.isEmpty(ad)){
				headList = JSON.parseArray(ad, HeadPic.class);
			}
			headerView.setBannerData(headList);
		}

		/**
		 * When rows are already shown, both overlays stay hidden and a failed later page leaves
		 * the list as it was. With no rows, a network error shows the failure view and a
		 * non-success status shows the empty view; both views retry.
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

	/**
	 * Returns the version name from the package manager, or an empty string when looking up this
	 * package throws NameNotFoundException.
	 */
	private String getVersion() {
		String version = "";
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	@Override
	public void onRefresh() {
		// Reloads the list's current page; if isRefreshing reports true when the answer arrives,
		// the handler clears the rows first.
		loadData(xlistview.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		// The page number is read from the list and is not advanced here.
		if(!mLoading){
			loadData(xlistview.getCurrentPage());
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Before each touch is dispatched, swipeBackLayout from BaseActivity is told to
		// refreshData whenever getAllViewPagers() is empty; the event then passes on unchanged.
		if(swipeBackLayout.getAllViewPagers().size() == 0){
			swipeBackLayout.refreshData();
		}
		return super.dispatchTouchEvent(ev);
	};
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// The banner is restarted when the activity comes back and stopped in onStop;
		// getBannerLayout may return null, so both methods check for it.
		BannerLayout bannerLayout = headerView.getBannerLayout();
		if(bannerLayout!=null){
			bannerLayout.start();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		BannerLayout bannerLayout = headerView.getBannerLayout();
		if(bannerLayout!=null){
			bannerLayout.stop();
		}
	}
	
}
