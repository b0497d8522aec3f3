/*
 * Shows groups sorted under initial letters in one list, with a letter scroll bar that jumps to
 * each letter's header row. onCreate reads the group_id extra, and initView wires the views, the
 * scroll bar and the adapter. loadFirstPageData then requests page 1 from the listByPinyin
 * endpoint. ListHandler clears and refills Group_MoreAdapter, which expands each letter into a
 * header row plus one row per group. Load-more is turned off and onLoadMore does nothing. A
 * group_id of "2" hides the homecoming entry and sets the 政商会 title.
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
import com.tordavo.todayfocus.model.GroupMore;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.CustomScrollBar;
import com.tordavo.todayfocus.view.LoadNullLayout;
import com.tordavo.todayfocus.view.listView.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 按首字母分组展示同学会列表
 */
public class Group_MoreActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	
	// ----------myListView
	private XListView xlistview;
	private Group_MoreAdapter adapter;
	private View loadFailLayout;
	private LoadNullLayout loadNullLayout;
	private View loadingLayout;
	
	/**
	 * Set by loadData and cleared by the success runnable or onFailure; onLoadMore in this class
	 * does not read it.
	 */
	private boolean mLoading;
	
	// 来源哪个分类，2为政商会
	private String group_id;
	
	// ----------group_more_scrollbar
	private TextView group_more_toast;
	private CustomScrollBar group_more_scrollbar;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_more);
		
		// 获取跳转过来的大学ID
		group_id = this.getIntent().getStringExtra("group_id");
		
		initView();
		
		// 加载数据
		loadFirstPageData();
	}
	
	/**
	 * 初始化控件
	 */
	public void initView() {
		// ----------myListView
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = (LoadNullLayout) findViewById(R.id.view_load_null);
		// 设置为空的提示文字
		loadNullLayout.setData("还没有该同学会数据", null, null, null);
		loadFailLayout.setOnClickListener(this);
		
		loadingLayout = findViewById(R.id.view_loading);
		
		// Any other value, including a missing extra, keeps the homecoming entry clickable.
		if("2".equals(group_id)){
			//政商会界面作为标题展示
			findViewById(R.id.group_more_homecoming).setVisibility(View.GONE);
			
			TextView titleTxt = (TextView) findViewById(R.id.titleTxt);
			titleTxt.setText("政商会");
			
		}else{
			//不是政商会界面，则可以回乡之前的大学界面
			findViewById(R.id.group_more_homecoming).setOnClickListener(this);
		}
		
		// ----------group_more_scrollbar
		group_more_toast = (TextView) findViewById(R.id.group_more_toast);
		group_more_scrollbar = (CustomScrollBar) findViewById(R.id.group_more_scrollbar);
		
		
		
		// The listener reads adapter only when a letter is chosen, so creating the adapter further
		// down in initView is enough.
		group_more_scrollbar
				.setOnChooseListener(new CustomScrollBar.OnChooseListener() {
					
					@Override
					public void choose(int what, int index, String letter) {
						// what 0 shows the letter overlay and 1 or 3 hide it; any other value
						// leaves its visibility unchanged, while the text and the jump still
						// happen.
						if (what == 0){
							group_more_toast.setVisibility(View.VISIBLE);
						}
						if (what == 1 || what == 3){
							group_more_toast.setVisibility(View.GONE);
						}
						group_more_toast.setText(letter);
						
						// Letters with no group give -1 and the list does not move; e.g. a header
						// at display position 4 is selected as list row 5.
						int pos = adapter.getScrollPos(letter);
						
						if (pos != -1) {
							// 加上 header
							xlistview.setSelection(pos + 1);
						}
					}
				});
		
		
		xlistview = (XListView) findViewById(R.id.xListView1);
		xlistview.setVisibility(View.GONE);
		adapter = new Group_MoreAdapter(context); // 设置myAdapter
		xlistview.setAdapter(adapter);// 设置myAdapter
		xlistview.setXListViewListener(this);
		// With load-more off, the list holds only what page-1 and refresh requests return.
		xlistview.setPullLoadEnable(false);
		// Left empty because group rows handle their own taps inside Group_MoreAdapter.
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_load_fail:
		case R.id.view_load_null:
			loadFirstPageData();
			break;
		// Reachable only when group_id is not "2", since only then does initView attach this
		// listener.
		case R.id.group_more_homecoming:
			Intent i = new Intent(this,Group_More_HomecomingActivity.class);
			startActivity(i);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Shows the loading view and hides the list until a successful reply reveals it.
	 */
	public void loadFirstPageData() {
		loadingLayout.setVisibility(View.VISIBLE);
		xlistview.reset();
		//不设置的话，将无法进行加载更多操作
		xlistview.setCurrentPage(1);
		xlistview.setVisibility(View.GONE);
		loadData(xlistview.getCurrentPage());
	}

	
	public void loadData(int page) {
		mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		// group_id is not sent when the intent had no extra.
		requestMap.put("group_id", group_id);
		requestMap.put("page", page);
		requestMap.put("limit", Common.PAGE_SIZE);
		HttpUtil.post(context, "https://api.example/api5/group/listByPinyin", requestMap,
				new ListHandler());
	}

	@Override
	public void onRefresh() {
		// Reloads the page XListView reports as current; ListHandler clears old rows when
		// isRefreshing is true or the page is 1.
		loadData(xlistview.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		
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
				// No pages value is read here, so no page count reaches XListView; getString
				// throws JSONException if list is missing.
				String list = data.getString("list");
				List<GroupMore> groups = JsonUtil.toBeanList(list, new TypeToken<List<GroupMore>>() {});
				
                // 下拉刷新或加载第一页时清除所有数据
				if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {
					// Clearing also resets the adapter's position maps, so letter positions start
					// again at 0.
					adapter.clear();
				}
				
				if (groups != null && groups.size() != 0) {
					adapter.addAll(groups);
				}
				
				//判断是否加载为空
				loadNullLayout.setVisibility(adapter.getCount()!=0?View.GONE:View.VISIBLE);
				
				if (adapter == null) {
					adapter = new Group_MoreAdapter(context);  // 设置myAdapter
					xlistview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

				// The list is revealed, update(true) called and mLoading cleared only after 300
				// ms.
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
				// A non-success status counts as an empty result: the empty view shows only if no
				// rows are listed yet.
				updateFailureState(false);
			}
		}
		
		/**
		 * true shows the fail view with its retry click when no rows exist, false the empty view;
		 * existing rows hide both placeholders. update(false) runs in every case.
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
			mLoading = false;	//刷新失败
		}
	}

	
	
}
