/*
 * Shows a paged list of articles for one author or source, passed in as an OtherArticle extra,
 * above a header with its name, description and icon. onCreate reads the extras, builds the list
 * and header, then loadFirstPageData resets the XListView to page 1 and calls loadData, which
 * posts the id, type, page size and page number. ListHandler parses the reply, fills the header
 * and adapter, and switches between the loading, empty and failure layouts. A "type" extra of
 * "writer" changes the header layout, share link, profile navigation and article count.
 */
package com.tordavo.todayfocus.ui.newsDetail;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.News;
import com.tordavo.todayfocus.model.OtherArticle;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.ui.main.NewsListAdapter;
import com.tordavo.todayfocus.ui.my.OtherUserInfoActivity;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.ImageUtils;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.ShareDialog;
import com.tordavo.todayfocus.view.listView.XListView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AuthorArticleActivity2 extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	/**
	 * Intent extra key for the OtherArticle whose articles are listed; any other Serializable
	 * under this key is ignored and otherArticle stays null.
	 */
	public static final String AUTHOR_ARTICLE = "author article";
	/**
	 * Intent extra key for the list type string, which is also sent unchanged as the request's
	 * "type" field.
	 */
	public static final String TYPE = "type";

	private ImageView authorImage;
	private TextView friendsNameTv;
	private TextView friendsDecTv;
	private TextView articleCountTv;
	private ImageView friendsIcon;
	/**
	 * Set from the last successful response and used as the share text, so it is null until a page
	 * has loaded.
	 */
	private String description;

	/** 正在加载 */
	private boolean mLoading;
	/** 加载中布局 */
	private View loadingLayout;
	/** 加载空布局 */
	private View loadNullLayout;
	/** 加载失败布局 */
	private View loadFailLayout;
	/** 列表控件 */
	private XListView xlistview;
	/** 列表Adapter */
	private NewsListAdapter adapter;

	private OtherArticle otherArticle;
	private String type;
	private boolean isWriter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_left_menu_author);

		Serializable serializable = getIntent().getSerializableExtra(AUTHOR_ARTICLE);
		if (serializable instanceof OtherArticle) {
			otherArticle = (OtherArticle) serializable;
		}
		type = getIntent().getStringExtra(TYPE);
		// Calling equals on the literal avoids a NullPointerException, so a missing type extra
		// simply means source mode.
		isWriter = "writer".equals(type);

		// initView must run before loadFirstPageData, because loading uses the layouts and list
		// view looked up there.
		initView();

		loadFirstPageData();
	}

	public void initView() {
		findViewById(R.id.shareBtn).setOnClickListener(this);
		findViewById(R.id.shareBtn).setVisibility(View.VISIBLE);
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);
		loadingLayout = findViewById(R.id.view_loading);

		xlistview = (XListView) findViewById(R.id.xListView1);
		// addHeaderView chooses its layout from isWriter, which onCreate sets before calling
		// initView.
		addHeaderView();
		// The list stays hidden until ListHandler receives a successful page and makes it visible.
		xlistview.setVisibility(View.GONE);
		adapter = new NewsListAdapter(context, false);
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);
		// An opaque light grey divider, one pixel high.
		xlistview.setDivider(new ColorDrawable(0xFFDCDCDC));
		xlistview.setDividerHeight(1);

		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions count header rows, so subtracting the header count gives the adapter
				// index; with one header, tapping the header gives -1 and is ignored, and the
				// first article at position 1 maps to index 0.
				position = position - xlistview.getHeaderViewsCount();
				if (position > -1) {
					News news = adapter.getItem(position);
					Intent intent = new Intent(context, NewsDetailActivity.class);
					intent.putExtra("news_id", news.getId());
					startActivity(intent);
				}
			}
		});
	}

	private void addHeaderView() {
		int resId = isWriter ? R.layout.author_header_view : R.layout.source_header_view;
		View headerView = LayoutInflater.from(context).inflate(resId, xlistview, false);
		// The header height is the screen width divided by 2.14, so a 1080 px wide screen gives
		// 504 px after truncation.
		headerView.getLayoutParams().height = (int) (getResources().getDisplayMetrics().widthPixels / 2.14);
		xlistview.addHeaderView(headerView);

		authorImage = (ImageView) headerView.findViewById(R.id.authorImage);
		friendsNameTv = (TextView) headerView.findViewById(R.id.friendsNameTv);
		friendsNameTv.setOnClickListener(this);
		friendsDecTv = (TextView) headerView.findViewById(R.id.friendsDecTv);
		friendsIcon = (ImageView) headerView.findViewById(R.id.friendsIcon);
		friendsIcon.setOnClickListener(this);
		articleCountTv = (TextView) headerView.findViewById(R.id.articleCountTv);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shareBtn:
			ShareDialog dialog = new ShareDialog(context);
			String url = isWriter ? "http://m.newsapp.example/author/%s.html" : "http://m.newsapp.example/partner/%s.html";
			// The share link differs by mode and has the author or source id substituted for %s.
			String detailURL = String.format(url, otherArticle.getId());
			dialog.setContent(otherArticle.getName(), description, otherArticle.getFiles(), null, detailURL);
			dialog.show();
			break;
		case R.id.view_load_null:
		case R.id.view_load_fail:
			// Tapping the empty or failure layout restarts loading from page 1.
			loadFirstPageData();
			break;
		case R.id.friendsIcon:
		case R.id.friendsNameTv:
			// Only writers have a user profile to open; in source mode taps on the name or icon do
			// nothing.
			if (isWriter) {
				Intent intent = new Intent(context, OtherUserInfoActivity.class);
				intent.putExtra("userId", otherArticle.getId());
				context.startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	public void loadFirstPageData() {
		loadingLayout.setVisibility(View.VISIBLE);

		// Resetting and setting page 1 before loadData makes ListHandler treat the reply as a
		// first page and clear old rows.
		xlistview.reset();
		xlistview.setCurrentPage(1);
		xlistview.setVisibility(View.GONE);

		loadData(xlistview.getCurrentPage());
	}

	/**
	 * 加载列表数据
	 * 
	 * @param page
	 *            页码
	 */
	public void loadData(int page) {
		// Stays true until a ListHandler callback clears it, which lets onLoadMore skip requests
		// while one is in flight.
		mLoading = true;

		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);

		Map<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("id", otherArticle.getId());
		requestMap.put("type", type);
		requestMap.put("limit", Common.PAGE_SIZE);
		requestMap.put("page", page);
		HttpUtil.post(context, "http://www.newsapp.example/api5/category/ArticleList2", requestMap, new ListHandler());
	}

	@Override
	public void onRefresh() {
		// Reloads the list's current page; ListHandler clears the adapter when the list reports it
		// is refreshing.
		loadData(xlistview.getCurrentPage());
	}

	/**
	 * optString and optInt return empty strings or 0 for missing fields, so a partial reply leaves
	 * header views blank instead of throwing; the background image is shown only for sources and
	 * the article count only for writers.
	 */
	public void setHeaderData(JSONObject dataObject) {
		if (!isWriter) {
			String bgm = dataObject.optString("bgm");
			ImageUtils.displayImage(authorImage, bgm);
		}

		String name = dataObject.optString("name");
		friendsNameTv.setText(name);

		description = dataObject.optString("description");
		friendsDecTv.setText(description);

		String icon = dataObject.optString("icon");
		ImageUtils.displayRoundImage(friendsIcon, icon);

		if (isWriter) {
			int articleTotal = dataObject.optInt("articleTotal");
			articleCountTv.setText("文章：" + articleTotal);
		}
	}

	private class ListHandler extends HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			int status = object.optInt("status");
			switch (status) {
			case Common.SUCCESS:
				loadFailLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);

				JSONObject dataObject = object.optJSONObject("data");
				// Unlike the opt calls, getJSONObject and getInt throw when the page object or
				// pageTotal is missing, ending onSuccess before the header or list is updated.
				int pageCount = dataObject.getJSONObject("page").getInt("pageTotal");
				xlistview.setPageCount(pageCount);

				setHeaderData(dataObject);

				String listStr = dataObject.getString("list");
				List<News> list = JsonUtil.toBeanList(listStr, new TypeToken<List<News>>() {
				});

				// A refresh or first page replaces the rows; any later page is appended to them.
				if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {
					adapter.clear();
				}

				if (list != null && list.size() != 0) {
					adapter.addAll(list);
				}
				// The empty layout is decided after merging, so an empty later page does not hide
				// rows that are already loaded.
				loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);

				if (adapter == null) {
					adapter = new NewsListAdapter(context, false);
					xlistview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

				if (!xlistview.isShown()) {
					xlistview.setVisibility(View.VISIBLE);
				}

				xlistview.update(true);
				mLoading = false;
				break;

			default:
				// A non-success status is passed as a non-network failure, which shows the empty
				// layout rather than the failure layout.
				updateFailureState(false);
				mLoading = false;
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			updateFailureState(true);
			mLoading = false;
		}

		/**
		 * 请求失败时状态改变
		 * 
		 * @param isNetWorkException
		 *            是否网络异常
		 */
		private void updateFailureState(boolean isNetWorkException) {
			// With rows already loaded, both hint layouts are hidden so those rows stay visible;
			// with none, a network error shows the retryable failure layout and any other error
			// shows the empty layout.
			loadingLayout.setVisibility(View.GONE);

			if (adapter.isEmpty()) {
				if (isNetWorkException) {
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
	}

	@Override
	public void onLoadMore() {
		// Prevents a second page request while one is still pending.
		if (!mLoading) {
			loadData(xlistview.getCurrentPage());
		}
	}
}
