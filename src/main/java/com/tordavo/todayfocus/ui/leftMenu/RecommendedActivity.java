/*
 * Shows a paged list of recommended authors, each drawn with its related articles by
 * RecommendedAdapter. onCreate takes the login token when a user is logged in, builds the views
 * and calls loadFirstPageData. That method resets the XListView to page 1 and passes the page to
 * loadData, and refresh and load-more also use the list's current page. ListHandler handles every
 * reply: it fills the adapter or shows the fail or empty view, and it clears the mLoading flag
 * that loadData sets and onLoadMore checks. A successful reply shows and updates the list at once,
 * with no delay.
 */
package com.tordavo.todayfocus.ui.leftMenu;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.Recommend;
import com.tordavo.todayfocus.model.User;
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
 * 推荐界面
 * 
 */
public class RecommendedActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	private View loadingLayout, loadFailLayout, loadNullLayout;
	private XListView xlistview;
	private RecommendedAdapter adapter;
	private boolean mLoading;
	/**
	 * This stays null when nobody is logged in, and loadData puts it into the request as it
	 * stands.
	 */
	private String token;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_left_menu_recommended);
		setStateBarColor(0xff448aca);
		setSwipeBackEnable(false);
		
		User user = MyApplication.getInstance().getLoginUser();
		if (user != null) {
			token = user.getToken();
		}

		initView();
		loadFirstPageData();
	}

	public void initView(){
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);
		loadingLayout = findViewById(R.id.view_loading);
		
		xlistview = (XListView) findViewById(R.id.xListView1);
		xlistview.setVisibility(View.GONE);
		adapter = new RecommendedAdapter(context);
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);
		// A 1-pixel opaque light grey divider separates the author rows.
		xlistview.setDivider(new ColorDrawable(0xffdcdcdc));
		xlistview.setDividerHeight(1);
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
		}
	}
	
	/**
	 * The list is hidden and the loading view shown before page 1 is requested, so tapping fail or
	 * null starts over instead of appending.
	 */
	public void loadFirstPageData() {
		loadingLayout.setVisibility(View.VISIBLE);
		xlistview.reset();
		xlistview.setCurrentPage(1);
		xlistview.setVisibility(View.GONE);
		loadData(xlistview.getCurrentPage());
	}
	
	public void loadData(int page) {
		// 置状态正在加载中,同一时刻只能加载一次
		mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);

		// Besides page and limit, the body carries the login token, a fixed type of 5 and the
		// app's versionName.
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("token", token);
		requestMap.put("type", 5);
		requestMap.put("version", getVersion());
		requestMap.put("page", page);
		requestMap.put("limit", Common.PAGE_SIZE);
		HttpUtil.post(context, "https://news.example/api5/category/otherAritcle", requestMap, new ListHandler());
	}
	
	/**
	 * 返回应用版本号
	 * @return
	 */
	private String getVersion(){
		// If looking up this app's own package fails, the trace is printed and the empty string is
		// sent as the version.
		String version = "";
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return version;
	}
	
	
	@Override
	public void onRefresh() {
		// Refresh reloads the current page, and the handler replaces the rows because isRefreshing
		// is true.
		loadData(xlistview.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		// Load-more is ignored while a request is pending, which keeps one page request in flight
		// at a time.
		if (!mLoading) {
			loadData(xlistview.getCurrentPage());
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Before each touch is passed on, swipeBackLayout is told to refreshData whenever it
		// reports no horizontal scroll views. Once it reports some, the check costs only a size
		// call.
		if(swipeBackLayout.getAllHorizontalScrollViews().size() == 0){
			swipeBackLayout.refreshData();
		}
		
		return super.dispatchTouchEvent(ev);
	}
	
	private class ListHandler extends HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject json = new JSONObject(content);
			// Only Common.SUCCESS fills the list. Any other status, including a missing field that
			// optInt reads as 0, goes to updateFailureState(false).
			int status = json.optInt("status");
			switch (status) {
			case Common.SUCCESS: {
				loadFailLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				
				JSONObject data = json.optJSONObject("data");
				// pageTotal gives the XListView its page count. A missing page or list object
				// throws out of onSuccess.
				int pageCount = data.getJSONObject("page").getInt("pageTotal");
				xlistview.setPageCount(pageCount);
				
				String listStr = data.getString("list");
				List<Recommend> newsList = JsonUtil.toBeanList(listStr, new TypeToken<List<Recommend>>(){});

				// Page 1 or a refresh clears the old rows first, while later pages are appended
				// after the existing ones.
				if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {
					adapter.clear();
				}
				if (newsList != null && newsList.size() != 0) {
					adapter.addAll(newsList);
				}
				
				// The null view depends on the total row count after merging, not on this page
				// alone.
				loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				
				if (adapter == null) {
					adapter = new RecommendedAdapter(context);
					xlistview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				
				// The list is shown and updated and mLoading is cleared at once, so load-more is
				// possible as soon as this returns.
				if (!xlistview.isShown())
					xlistview.setVisibility(View.VISIBLE);
				xlistview.update(true);
				mLoading = false;
				
				break;
			}
			case 0:
			default:
				updateFailureState(false);
				mLoading = false;
				break;
			}
		}
		
		/**
		 * An empty list shows retry for network errors and the null text otherwise. A list with
		 * rows hides both views, so earlier pages stay visible.
		 */
		private void updateFailureState(boolean networkError) {
			loadingLayout.setVisibility(View.GONE);
			// 此处传递一个boolean参数，为true代表加载失败，要显示“重新加载的按钮”，为false则显示“暂无记录”的文字提示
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
			// A transport failure passes true, so with no rows the fail view offers a retry.
			updateFailureState(true);
			mLoading = false;
		}
	}
}
