/*
 * Shows the signed-in user's comments as a paged list. Each page is requested with the token and
 * page size, and the screen switches between loading, empty, failure and list views.
 * loadFirstPageData resets the list to page 1 and hides it until a response arrives; refresh and
 * load-more request the list's current page again. mLoading is set for each request and cleared
 * only after the response is handled, including the 300 ms delayed reveal.
 */
package com.tordavo.todayfocus.ui.memberCenter;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.MyComment;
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
 * 我的评论
 * 
 */
public class MyCommentActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{  

    private MyCommentAdapter adapter;      

    private XListView xlistview;
    private View loadLayout;
    private View loadNullLayout;
    private View loadFailLayout;
    private boolean mLoading;
    private User user;
  

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      
        setContentView(R.layout.activity_my_comment);        
        initView();
        
        user = MyApplication.getInstance().getLoginUser();
        // Without a logged-in user the screen closes at once and no request is sent, since
        // loadData reads the token.
        if(user==null){
        	finish();
        }else{
        	loadFirstPageData();        	
        }
    	  	
    }
    

    public void initView(){
    	loadFailLayout = findViewById(R.id.view_load_fail);
    	loadNullLayout = findViewById(R.id.view_load_null);
    	
    	loadFailLayout.setOnClickListener(this);
    	loadNullLayout.setOnClickListener(this);
    	
    	loadLayout = findViewById(R.id.view_loading);
    	String hint = getString(R.string.hint_no_data_my_comment);
    	((TextView)findViewById(R.id.loadNoDataHint)).setText(hint);
   
    	 // 评论列表    	
        xlistview = (XListView) findViewById(R.id.xListView1);
        // Stays hidden until a successful response reveals it after the delay.
        xlistview.setVisibility(View.GONE);
        adapter = new MyCommentAdapter(context);
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);
    }


	@Override
	public void onClick(View v) {		
		switch(v.getId())
		{
		// Tapping the empty or failure view restarts from the first page.
		case R.id.view_load_null:		
		case R.id.view_load_fail:	
			loadFirstPageData();
			break;
		}
	}   
	
	public void loadFirstPageData(){
		loadLayout.setVisibility(View.VISIBLE);		
		xlistview.reset();				
		xlistview.setCurrentPage(1);
		xlistview.setVisibility(View.GONE);
		
		loadData(xlistview.getCurrentPage());		
	}
	
	public void loadData(int page) {
		mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
	
		// 网络请求
		HashMap<String,Object> requestMap = new HashMap<String,Object>();
		requestMap.put("token", user.getToken());
		requestMap.put("limit", Common.PAGE_SIZE);
		requestMap.put("page", page);
		HttpUtil.post(
				context, "https://www.newsapp.example/api5/user/myComment", requestMap, new CommentListHandler());	
	}

	@Override
	public void onRefresh() {
		// Unlike onLoadMore, this requests again without checking mLoading.
		loadData(xlistview.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		if(!mLoading){
			loadData(xlistview.getCurrentPage());
		}		
	}	
	private class CommentListHandler extends HttpResponseHandler
	{
		@Override
		public void onSuccess(String content) throws Exception
		{			
			JSONObject object = new JSONObject(content);
			int status = object.optInt("status");
			switch (status) {			
			case Common.SUCCESS:
				loadFailLayout.setVisibility(View.GONE);
				loadLayout.setVisibility(View.GONE);
									
				JSONObject dataObject = object.optJSONObject("data");
				
				// getJSONObject and getInt throw when page or pageTotal is missing, and the
				// exception leaves onSuccess. pageTotal sets the page count of the list.
				JSONObject pageObject = dataObject.getJSONObject("page");
				int pageCount = pageObject.getInt("pageTotal");
				xlistview.setPageCount(pageCount);
				
				String listStr = dataObject.getString("list");				
				List<MyComment> list = JsonUtil.toBeanList(listStr, new TypeToken<List<MyComment>>(){});
					
				// A refresh or page 1 replaces the contents; any other page appends, so page 2
				// items follow those of page 1.
				if(xlistview.isRefreshing() || xlistview.getCurrentPage()==1)
				{
					adapter.clear();
				}
					
				if(list != null && list.size() != 0){						
					adapter.addAll(list);
				}
				// The empty view shows only when nothing is held after merging, so an empty later
				// page still leaves earlier items visible.
				loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				
				// 更新界面数据
				if (adapter == null) {
					adapter = new MyCommentAdapter(context);
					xlistview.setAdapter(adapter);
				}
				else {
					adapter.notifyDataSetChanged();
				}				
					
				// 延迟显示列表
				new Handler().postDelayed(new Runnable() {			
					@Override
					public void run() {
						if (!xlistview.isShown()) {
							xlistview.setVisibility(View.VISIBLE);
						}
						xlistview.update(true);
						mLoading = false;	
					}
				},300);					
				break;
			default:
				// A non-success status is treated as having no data, not as a network error.
				updateFailureState(false);
				mLoading = false;
				
				break;						
			}
		}
		
		/**
		 * When items are already shown, both overlays stay hidden and the list remains. With no
		 * items, networkError chooses the failure view over the empty view.
		 */
		private void updateFailureState(boolean networkError) {
			loadLayout.setVisibility(View.GONE);
			if(adapter.isEmpty()) {
				if (networkError) {
					loadFailLayout.setVisibility(View.VISIBLE);
					loadNullLayout.setVisibility(View.GONE);
				} 
				else {
					loadFailLayout.setVisibility(View.GONE);
					loadNullLayout.setVisibility(View.VISIBLE);
				}
			} 
			else {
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
