/*
 * Shows a paged list of Game items from the server and opens the detail screen for the tapped one.
 * onCreate hides the list and asks for page 1. MyHttpResponseHandler clears the adapter on page 1
 * or a refresh and appends otherwise. The empty and failure views restart from page 1. Requests
 * carry only the page number, and the page total is read from pages in the answer. mLoading blocks
 * load-more while a request is pending.
 */
package com.tordavo.todayfocus.ui.leftMenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.Game;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.ui.circle.ActivitysDetailActivity;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.listView.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GameActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{
	
	private View loadFailLayout;
	private View loadNullLayout;
	private XListView xlistview;
	private GameAdapter adapter;
	private View loadingLayout;
	private boolean mLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_left_menu_game);
		
		setStateBarColor(0xff702332);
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
		
		// No header is added here, but the click handler still subtracts getHeaderViewsCount, so
		// any header rows the list has are skipped.
		adapter = new GameAdapter(context);
		
		xlistview.setXListViewListener(this);
		xlistview.setAdapter(adapter);
		
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				int index = position - xlistview.getHeaderViewsCount();
				// Both bounds are checked, so a position before the first item or past the last
				// one opens nothing.
				if(index>-1&&index<adapter.getCount()){
					Game game = adapter.getItem(index);
					Intent intent = new Intent(context, ActivitysDetailActivity.class);
					// Only the game id is passed, under the key activity_id.
					intent.putExtra("activity_id", game.getId());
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
			loadFirstPageData();
			break;
		}
	}
	
	/**
	 * Shows the loading view, hides the list, puts the list back on page 1 and requests that page.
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

		HashMap<String, Object> requestMap = new HashMap<String, Object>();

		requestMap.put("page", page);
		// mLoading stays true until MyHttpResponseHandler's onSuccess or onFailure clears it.
		HttpUtil.post(context, "http://www.newsapp.example/api5/index.php/activity/list", requestMap, new MyHttpResponseHandler());
	}
	
	private class MyHttpResponseHandler extends HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject json = new JSONObject(content);
			int status = json.optInt("status");
			switch (status) {
			case Common.SUCCESS:
				loadFailLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);

				JSONObject data = json.optJSONObject("data");
				int count = data.getInt("pages");
				xlistview.setPageCount(count);
				
				String listStr = data.getString("list");
				List<Game> listData = JsonUtil.toBeanList(listStr, new TypeToken<List<Game>>() {});

				// Page 1 or a refresh replaces the rows, and later pages append to them.
				if(xlistview.isRefreshing()||xlistview.getCurrentPage() == 1){
					adapter.clear();
				}
				
				if(listData != null && listData.size() != 0){
					adapter.addAll(listData);
				}
				
				// Shown only when no rows remain after the merge, so an empty later page keeps the
				// earlier rows.
				loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				if (adapter == null) {
					adapter = new GameAdapter(context);
					xlistview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				if(!xlistview.isShown()){
					xlistview.setVisibility(View.VISIBLE);
				}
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
		 * When rows are on screen, both overlays are hidden. With none, a network error shows the
		 * failure view and a non-success status shows the empty view.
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
		// Reloads the list's current page.
		loadData(xlistview.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		// Ignored while a request is pending; the page number comes from the list and is not
		// advanced here.
		if(!mLoading){
			loadData(xlistview.getCurrentPage());
		}
	}
	
}
