/*
 * Shows a paged list of Choice items, first from a local database cache and then from the server.
 * After the activity is created, cached rows are read on a background thread. If there are any,
 * they are shown and a one-time refresh is scheduled 300 ms later; if there are none, page 1 is
 * fetched with the loading view shown. Each request is a POST carrying limit and page, and it
 * cancels the previous request. A response replaces the list when refreshing or on page 1, appends
 * otherwise, and page-1 results are written back to the cache. The needRefresh flag limits the
 * automatic refresh to once, and the fail and empty views act as retry buttons.
 */
package com.tordavo.todayfocus.ui.main;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.Choice;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.listView.XListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ChoiceFragment extends Fragment implements XListView.IXListViewListener,View.OnClickListener{
	private View layout;
	private XListView xlistview;
	private ChoiceAdapter adapter;
	private DbUtils dbUtils;
	private HttpHandler<String> handler;
	// 是否处于加载中
	private boolean mLoading;

	private View loadFailLayout, loadingLayout,loadNullLayout;
	/**
	 * Cleared after the first automatic refresh or after a first-page network load, so later
	 * visibility changes do not refresh again.
	 */
	private boolean needRefresh=true;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.fragment_listview, null);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		// Created before the cache read starts, because that background thread and saveData both
		// use it.
		dbUtils = DbUtils.create(getActivity(), "xUtils.db",5,null);
		loadingLoaclData();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if(isVisibleToUser&&(needRefresh)){
			// adapter is null until initView runs, so an early visibility call skips this; when
			// the cache load finds rows, it schedules the refresh itself.
			if(adapter!=null&&adapter.getCount()!=0&&needRefresh){
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						xlistview.onRefresh();
						needRefresh=false;
					}
				}, 300);
				
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	private void initView() {
		loadFailLayout=layout.findViewById(R.id.view_load_fail);
		loadNullLayout=layout.findViewById(R.id.view_load_null);
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);
				
		loadingLayout=layout.findViewById(R.id.view_loading);
		
		xlistview = (XListView) layout.findViewById(R.id.xListView1);
		xlistview.setVisibility(View.GONE);
		
		adapter = new ChoiceAdapter(getActivity());
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);
	}

	public void loadingLoaclData() {
		new Thread(){
			private List<Choice> choiceList;

			public void run() {
				super.run();
				
				try {
					// A DbException leaves choiceList null, which sends the UI down the network
					// path below.
					choiceList = dbUtils.findAll(Choice.class);
				} catch (DbException e) {
					e.printStackTrace();
				}
				// Posted on the fragment's view, so a fragment that has left its activity meanwhile
				// is not touched (getActivity() is null then)
				layout.post(new Runnable() {
					
					@Override
					public void run() {
						if (choiceList != null&&choiceList.size()!=0) {
							xlistview.setVisibility(View.VISIBLE);
							loadFailLayout.setVisibility(View.GONE);
							loadNullLayout.setVisibility(View.GONE);
							loadingLayout.setVisibility(View.GONE);
							
							adapter.clear();
							adapter.addAll(choiceList);
							adapter.notifyDataSetChanged();
							// Page 1 here makes a later refresh request the first page, whose
							// response clears these cached rows.
							xlistview.setCurrentPage(1);
							if(needRefresh)
								new Handler().postDelayed(new Runnable() {
									
									@Override
									public void run() {
										xlistview.onRefresh();
										needRefresh=false;
									}
								}, 300);
						}else{
							// No separate refresh is needed because this load already fetches
							// fresh data.
							needRefresh=false;
							loadFirstPageData();
						}
					}
				});
			}
		}.start();
	}

	public void loadData(int page) {
		mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("limit", Common.PAGE_SIZE);
		requestMap.put("page", page);
		// Cancelling the pending request keeps an older response from landing after a newer one.
		if(handler!=null)
			handler.cancel(true);
		handler=HttpUtil.post(getActivity(), "http://www.news-app.example/api5/category/choice", requestMap,new ChoiceListHandler());
	}

	
	private class ChoiceListHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			int status = object.optInt("status");
			switch (status) {
			case Common.SUCCESS: // 加载数据成功
				JSONObject dataObject = object.optJSONObject("data");
				// 总页数
				int pageCount = dataObject.getJSONObject("page").getInt("pageTotal");
				// The server's total page count is passed to the list view for its own paging.
				xlistview.setPageCount(pageCount);

				String listStr = dataObject.getString("list");
				List<Choice> list = JsonUtil.toBeanList(listStr,new TypeToken<List<Choice>>(){});
				// For example, a refresh or page 1 clears the rows first, while page 3 appends to
				// them.
				if(xlistview.isRefreshing()||xlistview.getCurrentPage()==1){
					adapter.clear();
				}
				if(list!=null&&list.size()!=0)
					adapter.addAll(list);
				   
				if (adapter == null) {
					adapter = new ChoiceAdapter(getActivity());
					xlistview.setAdapter(adapter);
				}else {
					adapter.notifyDataSetChanged(); 
				}
				
				//缓存第一页的数据
				if(xlistview.isRefreshing()||xlistview.getCurrentPage()==1){
					// Only this response's items are cached; for page 1 with 20 items, the table
					// ends up holding those 20.
					saveData(list);
				}
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						loadFailLayout.setVisibility(View.GONE);
						loadingLayout.setVisibility(View.GONE);
						// After a successful load with no items at all, the empty view is shown
						// instead of the list.
						loadNullLayout.setVisibility(adapter.getCount()==0?View.VISIBLE:View.GONE);
						if(!xlistview.isShown()&&adapter.getCount()!=0)
							xlistview.setVisibility(View.VISIBLE);
						xlistview.update(true);
					}
				}, 300);
				
				break;
			default:
				//加载失败
				updateFailureState(false);
				break;
			}
			mLoading = false;
		}
		
		/**
		 * 更新加载失败的状态
		 * 
		 * @param networkError
		 *            是否网络问题导致
		 */
		private void updateFailureState(boolean networkError) {
			loadingLayout.setVisibility(View.GONE);
			// Rows already loaded stay visible; the fail or empty view appears only when there is
			// nothing to show.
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
	 * Deletes, then saves, holding a lock on the cache database so two saves cannot interleave. An
	 * empty list leaves the table empty.
	 */
	private void saveData(final List<Choice> list) {
		new Thread(){
			public void run() {
				super.run();
				
				synchronized (dbUtils) {
					try {   
						dbUtils.deleteAll(Choice.class);
						dbUtils.saveOrUpdateAll(list);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
	}

	@Override
	public void onRefresh() {
		loadData(xlistview.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		// A refresh always reissues the request, but load-more is dropped while a request is in
		// progress.
		if(!mLoading)
			loadData(xlistview.getCurrentPage());
		
	}
	
	public void loadFirstPageData(){
		xlistview.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		// Reset comes before the page is set to 1, so the request below asks for the first page.
		xlistview.reset();
		xlistview.setCurrentPage(1);
		loadData(xlistview.getCurrentPage());
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.view_load_fail:
		case R.id.view_load_null:
			loadFirstPageData();
			break;
		default:
			break;
		}
	}
	
}
