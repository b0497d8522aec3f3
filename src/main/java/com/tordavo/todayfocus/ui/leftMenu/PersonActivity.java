/*
 * Shows a paged, pull-to-refresh list of articles fetched from the server, and opens the detail
 * screen for a tapped row. onCreate builds the views, then loadFirstPageData resets the list to
 * page 1 and calls loadData, which posts the request. The private CommentListHandler fills the
 * shared PersonAdapter and switches among the loading, failure, empty and list views. loadData
 * sets mLoading, and the handler clears it on success (after a delay), on a non-success status and
 * on failure, so onLoadMore sends no request while one is pending.
 */
package com.tordavo.todayfocus.ui.leftMenu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.OtherArticle;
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

public class PersonActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{
	private XListView xlistview;
    private PersonAdapter adapter;
    private View loadingLayout;
    private View loadFailLayout;
    private View loadNullLayout;
    /**
     * True from the start of a request until its response is handled; only onLoadMore reads it, to
     * avoid overlapping page requests.
     */
    private boolean mLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_left_menu_chart);
		setStateBarColor(0xff4fa9a7);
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
        // The list stays hidden, with the loading view shown instead, until a successful response
        // reveals it.
        xlistview.setVisibility(View.GONE);

        adapter = new PersonAdapter(context);
        xlistview.setAdapter(adapter);
        xlistview.setXListViewListener(this);
        xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
				// The list position counts the header rows added by XListView, so the header count
				// is subtracted to get the adapter index. For example, with one header, position 3
				// maps to item 2; a negative index means a header was tapped and is ignored.
				int i = position - xlistview.getHeaderViewsCount();
                if (i > -1) {
                    Intent intent = new Intent(PersonActivity.this, NewsDetailActivity.class);
                    // The article id goes to the detail screen as the "news_id" extra.
                    intent.putExtra("news_id",adapter.getItem(i).getId());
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
        // Both the failure view and the empty view act as retry buttons that restart from page 1.
        case R.id.view_load_null:
        	loadFirstPageData();
            break;
        }
    }
	
	/**
     * 第一页
     */
    public void loadFirstPageData() {
        // Shows only the loading indicator and puts the list back on page 1 before the request
        // starts, so the handler treats the response as a first page and clears old rows.
        loadingLayout.setVisibility(View.VISIBLE);
        xlistview.reset();
        xlistview.setCurrentPage(1);
        xlistview.setVisibility(View.GONE);
        loadData(xlistview.getCurrentPage());
    }
    
    /**
     * Marks a request as in flight, hides both overlays, and posts type 3 with the page number and
     * Common.PAGE_SIZE as the limit. Each call gets its own CommentListHandler.
     */
    public void loadData(int page){
    	mLoading = true;
        loadFailLayout.setVisibility(View.GONE);
        loadNullLayout.setVisibility(View.GONE);
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("type", 3);
		requestMap.put("page", page);
		requestMap.put("limit", Common.PAGE_SIZE);
		HttpUtil.post(context, "http://news.example/api5/category/otherAritcle",requestMap,new CommentListHandler());
    }
    
	/**
	 * A network error with no rows shows the retry view, and a non-success status with no rows
	 * shows the empty view. If rows are already listed, both overlays stay hidden so the earlier
	 * content remains visible. The list is told update(false), where the success path passes true.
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
		// Reloads the current page; the handler clears the adapter first whenever
		// xlistview.isRefreshing() reports true.
		loadData(xlistview.getCurrentPage());
    }
	
	/**
     * 加载更多
     */
    public void onLoadMore() {
        // Skipped while a request is pending. The page number comes from
        // xlistview.getCurrentPage(); this class only sets it, to 1, in loadFirstPageData.
        if (!mLoading) {
        	loadData(xlistview.getCurrentPage());
        }
    }
	
	/**
	 * Reads "status" from the response. On Common.SUCCESS it takes data.page.pageTotal and the
	 * data.list array; any other status goes to the empty or no-change failure state.
	 */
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
    			// getJSONObject, getInt and getString throw a JSONException when a key is missing,
    			// and that exception leaves onSuccess through its throws clause.
    			JSONObject pageInfo = dataInfo.getJSONObject("page");
    			int pageCount = pageInfo.getInt("pageTotal");
    			xlistview.setPageCount(pageCount);
    			String results = dataInfo.getString("list");
    			List<OtherArticle> data = JsonUtil.toBeanList(results, new TypeToken<List<OtherArticle>>() {});
    			//初始化状态或下拉刷新清空数据
    			if(xlistview.isRefreshing() || xlistview.getCurrentPage() == 1){
    				adapter.clear();
                }
    			//添加数据
    			if (data != null && data.size() != 0) {
    				adapter.addAll(data);
                }
    			// The empty view depends on the rows held after the merge, so an empty first page
    			// shows it, while an empty later page leaves it hidden.
    			loadNullLayout.setVisibility((adapter.getCount() == 0) ? View.VISIBLE : View.GONE);
    			if(adapter == null){
    				adapter = new PersonAdapter(context);
    				xlistview.setAdapter(adapter);
    	        }else{
    	        	adapter.notifyDataSetChanged();
    	        }
    			
    			// Revealing the list, calling update(true) and clearing mLoading wait 300 ms, so
    			// further load-more calls stay blocked until that delay ends.
    			new Handler().postDelayed(new Runnable() {  
    		        @Override  
    		        public void run() {  
    		        	if(!xlistview.isShown()){
    		        		xlistview.setVisibility(View.VISIBLE);
    		        	}
    		        	xlistview.update(true);
    		    		mLoading = false;  
    		        }  
    		    }, 300);
    			break;
    		default:
    			// A response with a non-success status counts as "no data", not as a network
    			// error.
    			updateFailureState(false);
    			mLoading = false;
    			break;
    		}
        }
        
        @Override
        public void onFailure(Throwable error) {
        	// A transport failure shows the retry view only when the list holds no rows.
        	updateFailureState(true);
        	mLoading = false;  
        }
    }

    
}
