/*
 * Shows a paged, pull-to-refresh list of picture items, parsed as Video objects, and opens the
 * detail screen for a tapped item. The flow matches the other list screen: loadFirstPageData
 * resets to page 1, loadData posts the request, and CommentListHandler fills PicAdapter and
 * switches among the loading, failure, empty and list views. mLoading is set by loadData and
 * cleared by each handler outcome, which gates onLoadMore. Unlike PersonActivity, a successful
 * response reveals the list at once, with no delay.
 */
package com.tordavo.todayfocus.ui.leftMenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.Video;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.ui.newsDetail.NewsDetailActivity;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.listView.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PicActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{
	private XListView xlistview;
    private PicAdapter adapter;
    private View loadingLayout;
    private View loadFailLayout;
    private View loadNullLayout;
    /**
     * True from the start of a request until its response is handled; onLoadMore checks it to
     * avoid overlapping requests.
     */
    private boolean mLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_left_menu_pic);
		setStateBarColor(0xff313131);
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
        adapter = new PicAdapter(context);
        xlistview.setAdapter(adapter);
        xlistview.setXListViewListener(this);
        xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
  			public void onItemClick(AdapterView<?> parent, View view,
  					int position, long id) {
  				int i = position - xlistview.getHeaderViewsCount();
  				// The header count is subtracted to turn a list position into an adapter index.
  				// The index must fall inside the adapter, so taps on headers or footer rows are
  				// ignored.
  				if (i > -1 && i < adapter.getCount()) {
  					Video pic = adapter.getItem(i);
  					Intent intent = new Intent(context, NewsDetailActivity.class);
  					intent.putExtra("news_id", pic.getId());
  					startActivity(intent);
  				}
  			}
        });
	}
	
	public void contentShare(View view){
    }
	
	@Override
    public void onClick(View v) {
		switch (v.getId()) {
        case R.id.view_load_fail://无数据或加载数据失败
        case R.id.view_load_null:
        	loadFirstPageData();
            break;
        }
    }
	
	/**
     * 第一页
     */
    public void loadFirstPageData() {
        // Shows only the loading view and puts the list back on page 1, so the handler clears old
        // rows when the response arrives.
        loadingLayout.setVisibility(View.VISIBLE);
        xlistview.reset();
        xlistview.setCurrentPage(1);
        xlistview.setVisibility(View.GONE);
        loadData(xlistview.getCurrentPage());
    }
    
    public void loadData(int page){
    	// Marks a request in flight and hides both overlays before posting type "picture" with the
    	// page number and Common.PAGE_SIZE as the limit.
    	mLoading = true;
        loadFailLayout.setVisibility(View.GONE);
        loadNullLayout.setVisibility(View.GONE);
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("type", "picture");
		requestMap.put("page", page);
		requestMap.put("limit", Common.PAGE_SIZE);
		HttpUtil.post(context, "http://news.example/api5/category/media",requestMap,new CommentListHandler());
    }
    
	/**
	 * With no rows listed, a network error shows the retry view and a non-success status shows the
	 * empty view. With rows present, both stay hidden so the existing content remains.
	 */
	private void updateFailureState(boolean networkError){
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
	
	/**
	 * 下拉刷新
	 */
	@Override
    public void onRefresh() {
		// Reloads the current page; the handler clears existing rows first while the list reports
		// it is refreshing.
		loadData(xlistview.getCurrentPage());
    }
	
	/**
     * 加载更多
     */
    public void onLoadMore() {
        // Ignored while a request is pending; the page number comes from xlistview.
        if (!mLoading) {
        	loadData(xlistview.getCurrentPage());
        }
    }
	
	private class CommentListHandler extends HttpResponseHandler {
    	@Override
        public void onSuccess(String content) throws Exception {
    		JSONObject jsonObject = new JSONObject(content);
    		int status = jsonObject.optInt("status");
    		switch (status) {
    		case Common.SUCCESS:
    			loadFailLayout.setVisibility(View.GONE);
    			loadingLayout.setVisibility(View.GONE);
    			JSONObject dataInfo = jsonObject.optJSONObject("data");
    			// A missing page, pageTotal or list key throws a JSONException out of onSuccess.
    			JSONObject pageInfo = dataInfo.getJSONObject("page");
    			int pageCount = pageInfo.getInt("pageTotal");
    			xlistview.setPageCount(pageCount);
    			String results = dataInfo.getString("list");
    			List<Video> data = JsonUtil.toBeanList(results, new TypeToken<List<Video>>() {});
    			//初始化状态或下拉刷新清空数据
    			if(xlistview.isRefreshing() || xlistview.getCurrentPage() == 1){
    				adapter.clear();
                }
    			//添加数据
    			if (data != null && data.size() != 0) {
    				adapter.addAll(data);
                }
    			// The empty view shows only when the adapter holds no rows after merging, such as
    			// an empty first page.
    			loadNullLayout.setVisibility((adapter.getCount() == 0) ? View.VISIBLE : View.GONE);
    			if(adapter == null){
    				adapter = new PicAdapter(context);
    				xlistview.setAdapter(adapter);
    	        }else{
    	        	adapter.notifyDataSetChanged();
    	        }
    			// Here the list is revealed, told update(true) and unblocked right away, with no
    			// delay.
    			if(!xlistview.isShown()){
    				xlistview.setVisibility(View.VISIBLE);
    			}
    			xlistview.update(true);
    			mLoading = false;
    			break;
    		default:
    			// A non-success status counts as "no data", not as a network error.
    			updateFailureState(false);
    			mLoading = false;
    			break;
    		}
        }
        
        @Override
        public void onFailure(Throwable error) {
        	// A transport failure shows the retry view only when nothing is listed yet.
        	updateFailureState(true);
        	mLoading = false;
        }
    }
}
