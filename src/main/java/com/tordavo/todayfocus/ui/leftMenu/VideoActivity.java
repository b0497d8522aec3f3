/*
 * Shows a paged list of videos fetched by POST from a media endpoint, one row per Video through
 * VideoAdapter, with loading, retry and empty views around the list. onCreate builds the views and
 * calls loadFirstPageData, which resets the XListView to page 1 and hides it; loadData then posts
 * that page, and CommentListHandler either fills the adapter or chooses a failure view.
 * Pull-to-refresh and load-more reload whatever page the XListView currently reports. mLoading is
 * set in loadData and cleared only in the handler, so load-more does not send a second request
 * while one is pending. Tapping a row opens NewsDetailActivity for that video's id.
 */
package com.tordavo.todayfocus.ui.leftMenu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

public class VideoActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private VideoAdapter adapter;
    private XListView xlistview;
    private View loadFailLayout, loadNullLayout;
    private View loadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_left_menu_video);
        setStateBarColor(-13553359);
        // initView must come first, because loadFirstPageData uses the views it looks up.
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
        // The list stays hidden until the first successful response; the handler shows it after a
        // delay.
        xlistview.setVisibility(View.GONE);

        adapter = new VideoAdapter(context);
        xlistview.setAdapter(adapter);
        xlistview.setXListViewListener(this);
        xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int listPosition, long id) {
                // XListView positions count its header views, so the header count is subtracted to
                // get the adapter index. The range check then drops taps on headers and on any row
                // outside the loaded data.
                int position = listPosition - xlistview.getHeaderViewsCount();
                if (position > -1 && position < adapter.getCount()) {
                    Video video = adapter.getItem(position);
                    Intent intent = new Intent(context, NewsDetailActivity.class);
                    // The detail screen receives only the video's id, under "news_id", and not the
                    // Video object itself.
                    intent.putExtra("news_id", video.getId());
                    startActivity(intent);
                }
            }
        });
    }

    public void contentShare(View view) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The retry and empty views both restart from page 1, so rows already shown are
            // replaced when that response arrives.
            case R.id.view_load_fail:
            case R.id.view_load_null:
                loadFirstPageData();
                break;
            default:
                break;
        }
    }

    public void loadFirstPageData() {
        loadingLayout.setVisibility(View.VISIBLE);
        xlistview.reset();
        xlistview.setCurrentPage(1);
        xlistview.setVisibility(View.GONE);
        loadData(xlistview.getCurrentPage());
    }

    /**
     * Set when a request goes out. On success it clears only after the 300 ms delayed task, so
     * load-more is ignored until the list has been updated.
     */
    private boolean mLoading = false;

    public void loadData(int page) {
        mLoading = true;
        loadFailLayout.setVisibility(View.GONE);
        loadNullLayout.setVisibility(View.GONE);
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        // The endpoint is asked for "video" items, Common.PAGE_SIZE per page; the page number is
        // tracked by the XListView.
        requestMap.put("type", "video");
        requestMap.put("page", page);
        requestMap.put("limit", Common.PAGE_SIZE);

        HttpUtil.post(context,
                "http://www.newsportal.example/api5/category/media", requestMap,
                new CommentListHandler());
    }

    /* 下拉刷新 */
    @Override
    public void onRefresh() {
        // Unlike onLoadMore, this does not consult mLoading.
        loadData(xlistview.getCurrentPage());
    }

    /* 上拉加载 */
    @Override
    public void onLoadMore() {
        if (!mLoading) {
            loadData(xlistview.getCurrentPage());
        }
    }

    private class CommentListHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject json = new JSONObject(content);
            int status = json.optInt("status");
            switch (status) {
                case Common.SUCCESS:
                    loadFailLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);

                    JSONObject data = json.optJSONObject("data");
                    JSONObject page = data.getJSONObject("page");

                    int pageTotal = page.getInt("pageTotal");
                    // pageTotal from data.page is handed to the XListView; this class never
                    // compares page numbers itself.
                    xlistview.setPageCount(pageTotal);
                    String listStr = data.getString("list");

                    List<Video> videos = JsonUtil.toBeanList(listStr,
                            new TypeToken<List<Video>>() {
                            });

                    // A refresh or a page-1 response replaces the rows; a later page's videos are
                    // appended after those already shown.
                    if (xlistview.isRefreshing()
                            || xlistview.getCurrentPage() == 1) {
                        adapter.clear();
                    }

                    if (videos != null && videos.size() != 0) {
                        adapter.addAll(videos);
                    }

                    // Here getCount equals the number of videos held, so the empty view shows only
                    // when this response and any earlier pages left nothing.
                    loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE
                            : View.GONE);

                    if (adapter == null) {
                        adapter = new VideoAdapter(context);
                        xlistview.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                    // Showing the list and update(true) run 300 ms later, and mLoading stays true
                    // until then.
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
                    // A status other than Common.SUCCESS counts as an empty result, not as a
                    // network failure.
                    updateFailureState(false);
                    mLoading = false;
                    break;
            }
        }

        /**
         * Hides the loading view. With no rows loaded, networkError true shows the retry view and
         * false shows the empty view; otherwise both stay hidden so the current rows remain
         * visible. Either way it ends with update(false) on the list.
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

        /**
         * When the request fails, this shows the retry view if nothing is loaded and frees
         * mLoading for the next load-more.
         */
        public void onFailure(Throwable error) {
            updateFailureState(true);
            mLoading = false;
        }
    }
}
