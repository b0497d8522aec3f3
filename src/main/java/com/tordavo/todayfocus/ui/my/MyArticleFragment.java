/*
 * Paged list of articles for the logged-in user or for another user, shown in an XListView with
 * loading, failure and empty placeholder views. onActivityCreated reads the position, ownership
 * and user id arguments, builds the views and fetches page 1. loadData posts the request, and
 * ArticleListHandler fills or clears the adapter and switches which placeholder is visible. On the
 * user's own list at position 1, tapping an item opens MyArticleEditDialog, whose success callback
 * removes that article; other taps open the news detail screen. Refresh, load-more and taps on the
 * placeholders all lead back into loadData.
 */
package com.tordavo.todayfocus.ui.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.Article;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.memberCenter.ContributeActivity;
import com.tordavo.todayfocus.ui.newsDetail.NewsDetailActivity;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.LoadNullLayout;
import com.tordavo.todayfocus.view.listView.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MyArticleFragment extends Fragment implements View.OnClickListener,
		XListView.IXListViewListener {
	private MyArticleAdapter adapter;
	private Context context;
	private User user;
	private XListView xlistview;
	/**
	 * Status filter sent for the own list: position 0 sends 1, and any other position sends 0.
	 */
	private int status;
	private LoadNullLayout loadNullLayout;
	private View layout;
	/**
	 * True while a request is in flight; only onLoadMore checks it, to skip overlapping page
	 * loads.
	 */
	private boolean mLoading;
	private View loadingLayout;
	private View loadFailLayout;
	int fragmentPosition;

	// 我的还是别人的
	private boolean isMine;
	/**
	 * Argument keys. When IS_MINE is absent it defaults to true.
	 */
	public static final String IS_MINE = "isMine";
	public static final String USER_ID = "userId";
	public static final String POSITION = "positon";
	private String userId;
	/**
	 * Created in onActivityCreated only for the own list; the item click shows it only when isMine
	 * holds.
	 */
	private MyArticleEditDialog articleEditDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.loading_xlistview, null);

		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getArguments must return a Bundle, so the fragment has to be created with arguments
		// holding these keys.
		Bundle args = getArguments();
		fragmentPosition = args.getInt(POSITION);
		isMine = args.getBoolean(IS_MINE, true);
		userId = args.getString(USER_ID);
		status = fragmentPosition == 0 ? 1 : 0;

		user = MyApplication.getInstance().getLoginUser();
		context = getActivity();
		// initView must run before loadFirstPageData, which uses the views it looks up.
		initView();
		loadFirstPageData();

		if (isMine) {
			articleEditDialog = new MyArticleEditDialog(context,
					new MyArticleEditDialog.Callback() {

						@Override
						public void onSuccess(Article article) {
							// Drops the deleted article and shows the empty placeholder once the
							// list count reaches 0.
							adapter.remove(article);
							adapter.notifyDataSetChanged();
							int visibility = adapter.getCount() == 0 ? View.VISIBLE
									: View.GONE;
							loadNullLayout.setVisibility(visibility);
						}
					});

		}

	}

	public void initView() {
		loadFailLayout = layout.findViewById(R.id.view_load_fail);
		loadNullLayout = (LoadNullLayout) layout
				.findViewById(R.id.view_load_null);

		String content = null;
		String btnText = null;

		// Only the own list gets the hint text and button label; for other users both stay null.
		if (isMine) {
			content = "快跟我们投稿吧，\n把你身边的新鲜事告诉大家！";
			btnText = "去投稿";
		}

		loadNullLayout.setData("还没有发表过文章哦", content, btnText,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								ContributeActivity.class);
						startActivityForResult(intent, 0);

					}
				});

		// Tapping either placeholder reloads from page 1 through onClick.
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);
		loadingLayout = layout.findViewById(R.id.view_loading);
		xlistview = (XListView) layout.findViewById(R.id.xListView1);
		xlistview.setVisibility(View.GONE);
		adapter = new MyArticleAdapter(context);
		adapter.setFragmentPosition(fragmentPosition);
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);

		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions count header views, so with one header, position 1 maps to index 0.
				// Taps on headers or footers fall outside the range and are ignored.
				int index = position
						- xlistview.getHeaderViewsCount();
				if (index > -1
						&& index < adapter.getCount()) {

					Article article = adapter.getItem(index);

					if (isMine && fragmentPosition == 1) {
						articleEditDialog.setArticle(article);
						articleEditDialog
								.setFragmentPosition(fragmentPosition);
						articleEditDialog.show();
					} else {
						// 我的文章，点击条目
						Intent intent = new Intent(context,
								NewsDetailActivity.class);
						intent.putExtra("news_id", article.getId());
						context.startActivity(intent);
					}
				}

			}
		});
	}

	public void contentShare(View v) {
	}

	/**
	 * Every click this fragment listens to comes from the fail or empty placeholder, so it simply
	 * restarts from page 1.
	 */
	@Override
	public void onClick(View v) {
		loadFirstPageData();
	}

	public void loadFirstPageData() {
		// Hides the list and shows the loading view until the handler reveals the list again.
		loadingLayout.setVisibility(View.VISIBLE);
		xlistview.reset();
		xlistview.setCurrentPage(1);
		xlistview.setVisibility(View.GONE);
		loadData(xlistview.getCurrentPage());
	}

	public void loadData(int page) {
		mLoading = true;

		// Both placeholders are hidden while loading; the handler decides which one, if any, comes
		// back.
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);

		HashMap<String, Object> params = new HashMap<String, Object>();

		// The own list is filtered by status and identified by token; another user's list is
		// requested by that user's id.
		if (isMine) {
			params.put("status", status);
			params.put("token", user.getToken());
		} else {
			params.put("yid", userId);
		}

		params.put("page", page);
		params.put("limit", Common.PAGE_SIZE);
		HttpUtil.post(context, "https://www.news-app.example/api5/user/myArticle", params,
				new ArticleListHandler());
	}

	private class ArticleListHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject jsonObject = new JSONObject(content);
			int status = jsonObject.optInt("status");
			switch (status) {
			case Common.SUCCESS:
				loadFailLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);

				JSONObject dataObject = jsonObject.optJSONObject("data");
				// pageTotal from data.page becomes the list's page count. getJSONObject and getInt
				// throw when page or pageTotal is missing.
				int pageCount = dataObject.getJSONObject("page").getInt(
						"pageTotal");
				xlistview.setPageCount(pageCount);
				String listStr = dataObject.getString("list");
				List<Article> data = JsonUtil.toBeanList(listStr,
						new TypeToken<List<Article>>() {
						});

				// A refresh or page 1 replaces the contents; any other page is appended.
				if (xlistview.isRefreshing()
						|| xlistview.getCurrentPage() == 1) {
					adapter.clear();
				}

				if (data != null && data.size() != 0) {
					adapter.addAll(data);
				}

				// The empty placeholder shows only when the adapter holds nothing after the merge.
				int visibility = adapter.getCount() == 0 ? View.VISIBLE
						: View.GONE;
				loadNullLayout.setVisibility(visibility);

				if (adapter == null) {
					adapter = new MyArticleAdapter(context);
					xlistview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

				if (!xlistview.isShown()) {
					xlistview.setVisibility(View.VISIBLE);
				}

				// Tells the list this load succeeded; failures pass false through
				// updateFailureState.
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
		 * With an empty list, a connection error shows the retry view and an error status from the
		 * server shows the empty view. With items already listed, both stay hidden so the old data
		 * remains visible.
		 */
		private void updateFailureState(boolean connectError) {
			loadingLayout.setVisibility(View.GONE);
			if (adapter.isEmpty()) {
				if (connectError) {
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
		// Reloads the page the list reports as current; the handler clears the adapter when
		// isRefreshing is true.
		loadData(xlistview.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		// Ignores load-more requests while an earlier load is still running.
		if (!mLoading) {
			loadData(xlistview.getCurrentPage());
		}
	}
}
