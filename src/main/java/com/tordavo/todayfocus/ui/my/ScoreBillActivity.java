/*
 * Lists the logged-in user's score history page by page, with the current total above the list.
 * loadFirstPageData shows the loading view and resets the XListView to page 1. loadData posts the
 * token and page number, and ScoreDetailHandler fills ScoreBillAdapter, sets the page count and
 * switches among the list, empty and failure views. mLoading is true from each request until its
 * reply is handled, and it blocks load-more meanwhile. Tapping the empty or failure view starts
 * again from page 1.
 */
package com.tordavo.todayfocus.ui.my;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.ScoreBill;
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
 * 积分账单
 */
@Deprecated
public class ScoreBillActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener  {
	private XListView xlistview;
	private View loadingLayout, loadFailLayout, loadNullLayout;
	private ScoreBillAdapter adapter;
	/**
	 * Set in loadData and cleared once the reply is handled (300 ms after a success), so
	 * onLoadMore skips overlapping requests.
	 */
	private boolean mLoading;
	private TextView sumTxt;
	/**
	 * Read once in onCreate; loadData reads its token without a null check, so a logged-in user is
	 * required.
	 */
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_bill);
		user = MyApplication.getInstance().getLoginUser();
		initView();
		loadFirstPageData();
	}
	
	public void initView() {
		sumTxt = (TextView) findViewById(R.id.sumTxt);
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);
		
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);
		
		loadingLayout = findViewById(R.id.view_loading);
		xlistview = (XListView) findViewById(R.id.xListView1);
		
		View view = new View(context);
		view.setBackgroundColor(0xff959595);
		// Height of the 0.5dp header divider; at density 2.0 it is 1px, and at 3.0 the int cast
		// turns 1.5 into 1px.
		int width = (int) (0.5 * getResources().getDisplayMetrics().density);
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, width));
		xlistview.addHeaderView(view);
		// The list stays hidden until the first successful reply makes it visible.
		xlistview.setVisibility(View.GONE);
		
		adapter = new ScoreBillAdapter(context);
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);
	}
	
	public void contentShare(View view) {
		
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

	public void loadFirstPageData() {
		loadingLayout.setVisibility(View.VISIBLE);
		// Reset and page 1 come before loadData so that the handler's page-1 check clears old
		// rows.
		xlistview.reset();
		xlistview.setCurrentPage(1);
		xlistview.setVisibility(View.GONE);
		loadData(xlistview.getCurrentPage());
	}

	public void loadData(int page) {
		mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
		String url = "https://www.newsapp.example/api5/user/scoreDetail";
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("token", user.getToken());
		requestMap.put("page", page);
		requestMap.put("limit", Common.PAGE_SIZE);
		HttpUtil.post(context, url, requestMap, new ScoreDetailHandler());
	}

	@Override
	public void onRefresh() {
		// Refresh reuses the list's current page; the handler clears rows because isRefreshing is
		// then true.
		loadData(xlistview.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		if (!mLoading) {
			loadData(xlistview.getCurrentPage());
		}
	}
	private class ScoreDetailHandler extends HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject jsonO = new JSONObject(content);
			int status = jsonO.optInt("status");

			switch (status) {
			case Common.SUCCESS:
				loadFailLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				// 获取数据成功
				JSONObject dataObj = jsonO.optJSONObject("data");
				// These get calls throw if data.page.pageTotal or list is absent, whereas myScore
				// falls back to an empty string through optString.
				int pageTotal = dataObj.getJSONObject("page").getInt("pageTotal");
				xlistview.setPageCount(pageTotal);
				String list = dataObj.getString("list");
				String myScore = dataObj.optString("myScore");
				sumTxt.setText("现有积分：" + myScore);
				List<ScoreBill> scoreBills = JsonUtil.toBeanList(list, new TypeToken<List<ScoreBill>>() {});
				// Page 1 or a refresh replaces the rows, and any later page appends, so page 2's
				// items follow page 1's.
				if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {
					adapter.clear();
				}
				if (scoreBills != null && scoreBills.size() != 0) {
					adapter.addAll(scoreBills);
				}
				// The empty view depends on the total row count, so an empty later page keeps the
				// earlier rows on screen.
				loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				if (adapter == null) {
					adapter = new ScoreBillAdapter(context);
					xlistview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// After 300 ms the list is shown and updated, and only then is mLoading cleared,
				// so load-more stays blocked during the delay.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!xlistview.isShown()) {
							xlistview.setVisibility(View.VISIBLE);
						}
						xlistview.update(true);
						mLoading = false;
					}
				}, 300);
				break;
			default:
				// A non-success status counts as no data rather than a network error, so an empty
				// list shows the empty view.
				updateFailureState(false);
				mLoading = false;
				break;
			}
		}

		/**
		 * When rows are already shown, both overlays stay hidden, so a failed load-more leaves the
		 * list in place; update(false) runs either way.
		 */
		private void updateFailureState(boolean networkError) {
			loadingLayout.setVisibility(View.GONE);
			if (adapter.isEmpty()) {
				// 显示加载失败界面或加载为空的界面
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
}
