/*
 * Shows one group: a top block with its icon, name and description, then its posts, loaded page by
 * page into GroupAdapter. The name and id come from the intent extras, and every onResume reloads
 * from page 1. loadData() resets the list and shows the loading layout, loadData(int) posts the
 * request, and ListHandler fills the adapter, the group block and the placeholder layouts. After
 * the first non-empty page, topLayout moves out of baseLayout into the list as its header, so it
 * scrolls with the posts. The post button opens the contribute screen or login, and a result code
 * of 1 refreshes the list.
 */
package com.tordavo.todayfocus.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.BanKuai;
import com.tordavo.todayfocus.model.Group;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.ui.LoginActivity;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.listView.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 圈子Activity
 */
public class GroupActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{
	public static final String GROUP_ID = "group_id";


	private String groupId;
	private View loadFailLayout;
	private GroupAdapter adapter;
	private XListView xlistview;
	private View loadNullLayout;
	private View loadingLayout;
	private String groupName;
	private DisplayImageOptions options;
	private ImageView groupIcon;
	private TextView groupNameTxt;
	private TextView descriptionTxt;
	private Group group;
	private ViewGroup baseLayout;
	private View topLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		
		// Both extras are read as strings; a missing id stays null and is put into the request as
		// group_id that way.
		groupId = getIntent().getStringExtra(GROUP_ID);
		groupName = getIntent().getStringExtra("group_name");
		options = CommonUtil.getImageBuilder().build();
		
		initView();
	}

	private void initView() {
		baseLayout = (ViewGroup) findViewById(R.id.baseLayout);
		topLayout = findViewById(R.id.topLayout);
		groupNameTxt = (TextView) findViewById(R.id.groupNameTxt);
		groupNameTxt.setText(groupName);
		groupIcon = (ImageView) findViewById(R.id.groupIcon);
		descriptionTxt = (TextView) findViewById(R.id.descriptionTxt);
		findViewById(R.id.postBtn).setOnClickListener(this);
		
		((TextView)findViewById(R.id.loadNoDataHint)).setText("暂无帖子");
		
		initListView();
	}

	private void initListView() {
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);

		loadingLayout = findViewById(R.id.view_loading);
		
		xlistview = (XListView) findViewById(R.id.xListView1);
		xlistview.setVisibility(View.GONE);
		
		adapter = new GroupAdapter(context);
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);
		// Pull-to-refresh is off, so a full reload happens only through loadData().
		xlistview.setPullRefreshEnable(false);
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Header rows shift positions. Once topLayout becomes a header, a click on it
				// gives -1 and is ignored, and so is the footer.
				position -= xlistview.getHeaderViewsCount();
				// Example: with one header and 10 posts, a tap on list position 3 opens post index
				// 2; positions past the last post are skipped.
				if (position > -1 && position < adapter.getCount()) {
					Intent intent = new Intent(context, PostsDetailActivity.class);
					intent.putExtra("post_id", adapter.getItem(position).getId());
					startActivity(intent);
				}
			}
			
		});
	}
	
	@Override
	protected void onResume() {
		// This runs after onCreate and after every return from another screen, such as a post
		// detail, so the posts and the group block are fetched again from page 1 each time.
		super.onResume();
		loadData();
	}

	/**
	 * 加载数据，先隐藏Xlistview,显示loadingLayout
	 * 
	 */
	public void loadData() {
		loadingLayout.setVisibility(View.VISIBLE);
		xlistview.reset();
		xlistview.setCurrentPage(1);
		xlistview.setVisibility(View.GONE);
		
		loadData(xlistview.getCurrentPage());
	}
	
	/**
	 * This is set when a request starts and cleared when its answer or failure arrives. While it is
	 * set, onLoadMore skips the request.
	 */
	private boolean mLoading;
	/**
	 * 加载数据
	 * 
	 * @param page
	 */
	public void loadData(int page) {
		mLoading = true;
		
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
		
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("group_id", groupId);
		User user = MyApplication.getInstance().getLoginUser();
		if(user != null){
			// The token is added only for a logged-in user; otherwise the request goes out without
			// it.
			requestMap.put("token", user.getToken());
		}
		requestMap.put("page", page);
		// Together, page and limit select the slice of posts. The answer's pages field then sets
		// the page count that the list keeps.
		requestMap.put("limit", Common.PAGE_SIZE);
		HttpUtil.post(context, "https://api.circle-app.example/api5/post/list", requestMap,new ListHandler());
	}
	
	@Override
	public void onRefresh() {
		// This reloads the current page rather than page 1; the isRefreshing check in ListHandler
		// makes the answer replace the rows.
		loadData(xlistview.getCurrentPage());
	}
	
	@Override
	public void onLoadMore() {
		if(!mLoading){
			loadData(xlistview.getCurrentPage());			
		}
	}
	
	private class ListHandler extends HttpResponseHandler{

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			int status = object.optInt("status");
			
			switch (status) {
			case Common.SUCCESS:
				loadFailLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);


				JSONObject dataObject = object.optJSONObject("data");

				// The group block is filled only from the first page's group_data; later pages
				// leave it as it is.
				if(xlistview.getCurrentPage() == 1){
					String groupStr = dataObject.getString("group_data");
					group = JsonUtil.toBean(groupStr, Group.class);

					ImageLoader.getInstance().displayImage(group.getPic(), groupIcon, options);
					String dsc  = group.getDescription();
					// TextUtils.isEmpty covers both null and "", so the view always gets a string.
					if(TextUtils.isEmpty(dsc)){
						dsc = "";
					}
					descriptionTxt.setText(dsc);

				}
				int pageCount = dataObject.getInt("pages");
				xlistview.setPageCount(pageCount);

				String listStr = dataObject.getString("list");
				List<BanKuai> list = JsonUtil.toBeanList(listStr,new TypeToken<List<BanKuai>>() {});
				
				// the adapter is dropped after an empty first page
				if(adapter == null){
					adapter = new GroupAdapter(context);
					xlistview.setAdapter(adapter);
				}
				// A refresh or a first-page load replaces the rows; later pages append.
				if(xlistview.isRefreshing() || xlistview.getCurrentPage() == 1)
					adapter.clear();

				if (list != null && list.size() != 0) {

					adapter.addAll(list);

					if(xlistview.getCurrentPage() == 1){

						// removeView does nothing once topLayout is no longer a child of
						// baseLayout. A reload therefore goes straight to the header check, and
						// the header count keeps topLayout from being added twice.
						baseLayout.removeView(topLayout);
						
						if(xlistview.getHeaderViewsCount() == 0){
							// A list header needs AbsListView layout params, given once: new ones on a
							// header would drop its view type.
							topLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
							xlistview.addHeaderView(topLayout);
						}
					}
				}
				
				loadFailLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				// getCount here counts posts; with none, the empty layout shows and the list stays
				// hidden.
				loadNullLayout.setVisibility((adapter.getCount() == 0) ? View.VISIBLE : View.GONE);
				if(!xlistview.isShown() && adapter.getCount() != 0 ){
					xlistview.setVisibility(View.VISIBLE);
				}
				xlistview.update(true);
				
				// After an empty first page the list is left without an adapter, a state that the
				// null checks in this handler and in updateFailureState allow for.
				if((list == null || list.size() == 0) && xlistview.getCurrentPage() == 1){
					adapter = null;
					xlistview.setAdapter(adapter);
				}
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				// mLoading is cleared on success and on both failure paths, so onLoadMore can
				// start the next request.
				mLoading = false;
				break;

			default:
				updateFailureState(false);
				mLoading = false;
				break;
			}
		}

		private void updateFailureState(boolean networkError) {
			loadingLayout.setVisibility(View.GONE);
			// A detached adapter counts as empty. Only then does a failure show the failed layout
			// (network error) or the empty layout (non-success status). Otherwise the list is made
			// visible again, since loadData() hid it.
			if(adapter == null||adapter.isEmpty()){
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
				xlistview.setVisibility(View.VISIBLE);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.postBtn:
			// Both targets use request code 1. A logged-in user gets the contribute screen with
			// the group id under "id"; anyone else gets the login screen.
			Intent intent ;
			if(MyApplication.getInstance().getLoginUser() != null){
				intent = new Intent(this, Group_ContributeActivity.class);
				intent.putExtra("id", groupId);
			}else{
				 intent = new Intent(this, LoginActivity.class);
			}
			startActivityForResult(intent,1);
			break;
		case R.id.view_load_fail:
		case R.id.view_load_null:
			loadData();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 from any request code triggers the list's refresh; onResume, which runs
		// after this, also reloads page 1.
		if(resultCode == 1){
			 xlistview.onRefresh();
		}
	}
}
