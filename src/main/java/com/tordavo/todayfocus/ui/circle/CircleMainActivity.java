/*
 * Lists circles from the server two per row, and shows either the list or one of three placeholder
 * layouts: loading, failed or empty. loadFirstPageData resets the XListView to page 1, hides it
 * and calls loadData, which posts the request. CircleListHandler then fills CircleMainAdapter and
 * switches the layouts. mLoading, shared by loadData, onLoadMore and the handler, keeps a
 * load-more from starting while a request is pending. A second back press within two seconds ends
 * the process.
 */
package com.tordavo.todayfocus.ui.circle;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.Circle;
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
 * 圈子主页
 */
public class CircleMainActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{
	
	private View loadFailLayout;
	private CircleMainAdapter adapter;
	private XListView xlistview;
	private View loadNullLayout;
	private View loadingLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_main);
		setSwipeBackEnable(false);
		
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
		xlistview.setVisibility(View.GONE);
		xlistview.setXListViewListener(this);
		// Load-more stays off, and each successful answer sets a page count of 1, so the list is a
		// single page.
		xlistview.setPullLoadEnable(false);
		
		// A 1-pixel header in the line color draws a divider above the first row.
		View view = new View(this);
		view.setBackgroundColor(getResources().getColor(R.color.line));
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
		xlistview.addHeaderView(view);
		
		adapter = new CircleMainAdapter(context);
		xlistview.setAdapter(adapter);
	}
	
	public void contentShare(View view) {
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.view_load_null:
			case R.id.view_load_fail:
				// A tap on the failed or empty layout starts over from page 1.
				loadFirstPageData();
				break;
	
			default:
				break;
		}
	}
	/**
	 * 加载第一页数据，先隐藏Xlistview,显示loadingLayout
	 * 
	 */
	public void loadFirstPageData() {
		loadingLayout.setVisibility(View.VISIBLE);
		xlistview.reset();
		xlistview.setCurrentPage(1);
		xlistview.setVisibility(View.GONE);
		
		loadData(xlistview.getCurrentPage());
	}
	
	private boolean mLoading;
	/**
	 * 加载数据
	 * 
	 * @param page
	 */
	public void loadData(int page) {
		// This is set here and cleared only after a successful answer is shown or the request
		// fails, so onLoadMore sends no second request meanwhile.
		mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
		
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		// The request carries this fixed pid and no page number, so the page argument does not
		// change what is fetched.
		requestMap.put("pid", 56);
		HttpUtil.post(context, "http://api.circle-app.example/api5/group/list", requestMap,new CircleListHandler());
	}

	@Override
	public void onRefresh() {
		loadData(xlistview.getCurrentPage());
	}
	
	@Override
	public void onLoadMore() {
		if(!mLoading){
			loadData(xlistview.getCurrentPage());			
		}
	}

	private long currentTime;
	@Override
	public void onBackPressed() {
		long time = System.currentTimeMillis();
		// currentTime starts at 0, so the first press only records its time and shows the hint. A
		// press within 2000 ms of the recorded one, e.g. 1500 ms later, calls System.exit(0).
		if(time - currentTime >  2000L){
			currentTime = time;
			showToast("再按一次退出今日看点");
		}else{
			System.exit(0);
		}
	}

	private class CircleListHandler extends HttpResponseHandler{

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			// optInt yields 0 when status is missing or not a number, and that reaches the default
			// branch unless Common.SUCCESS is 0.
			int status = object.optInt("status");
			
			switch (status) {
			case Common.SUCCESS:
				loadFailLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				
				xlistview.setPageCount(1);

				String listStr = object.getString("data");
				List<Circle> list = JsonUtil.toBeanList(listStr,new TypeToken<List<Circle>>() {});
				
				// A refresh or a first-page load replaces the rows instead of appending to them.
				if(xlistview.isRefreshing() || xlistview.getCurrentPage() == 1)
					adapter.clear();

				if (list != null && list.size() != 0) {
					adapter.addAll(list);
				}
				// getCount here counts rows of two, so the empty layout shows only when no circle
				// arrived.
				loadNullLayout.setVisibility((adapter.getCount() == 0) ? View.VISIBLE : View.GONE);
				
				if(adapter == null){
					adapter  = new CircleMainAdapter(context);
					xlistview.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
				
				// The list is shown and its update call made 300 ms later, and mLoading is cleared
				// only then, so load-more stays blocked for that delay.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (!xlistview.isShown() ) {
							xlistview.setVisibility(View.VISIBLE);
						}
						xlistview.update(true);
						mLoading = false;
					}
				}, 300);


				break;

			default:
				updateFailureState(false);
				break;
			}
		}

		/**
		 * When the adapter holds nothing, this shows the failed layout for a network error and the
		 * empty layout for a non-success status. With rows already shown, both stay hidden. The
		 * list's update gets false here, where the success path passes true.
		 */
		private void updateFailureState(boolean networkError) {
			loadingLayout.setVisibility(View.GONE);
			if(adapter.isEmpty()){
				if(networkError){
					loadFailLayout.setVisibility(View.VISIBLE);
					loadNullLayout.setVisibility(View.GONE);
				}else{
					loadFailLayout.setVisibility(View.GONE);
					loadNullLayout.setVisibility(View.VISIBLE);
				}
			}else{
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
