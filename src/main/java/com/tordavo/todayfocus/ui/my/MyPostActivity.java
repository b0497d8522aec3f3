/*
 * Lists posts in a paged pull-to-refresh list, either the logged-in user's own or another user's
 * when a userId extra is given. onCreate reads the token and optional userId, sets the title,
 * builds the views and requests page 1. Refresh, load-more and taps on the fail or empty view all
 * go through loadData, whose reply CommentListHandler handles. That handler stores the server's
 * page count, clears rows on refresh or page 1, appends the parsed posts and picks the
 * placeholder. A long press asks MyPostAdapter to delete that post, and the adapter shows the
 * empty view through the public loadNullLayout field when the last post goes.
 */
package com.tordavo.todayfocus.ui.my;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.Post;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.ui.circle.PostsDetailActivity;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.LoadNullLayout;
import com.tordavo.todayfocus.view.listView.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MyPostActivity extends BaseActivity implements View.OnClickListener,
        XListView.IXListViewListener {
    /**
     * Intent extra key: absent or empty means the viewer's own posts; any other value lists that
     * user's posts and changes the title.
     */
    public static final String USER_ID = "userId";
    private String token;
    private XListView xlistview;
    private MyPostAdapter adapter;
    private View loadFailLayout, loadingLayout;
    /**
     * Public because MyPostAdapter toggles it after a successful delete.
     */
    public LoadNullLayout loadNullLayout;
    /**
     * True from loadData until the reply is handled; onLoadMore checks it.
     */
    private boolean mLoading;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_post);
        setStateBarColor(getResources().getColor(R.color.style_base));
        User user = MyApplication.getInstance().getLoginUser();
        // With no logged-in user the token stays null, and loadData then sends a null token when
        // no userId is given.
        if (user != null) {
            token = user.getToken();
        }
        userId = getIntent().getStringExtra(USER_ID);
        if (!TextUtils.isEmpty(userId)) {
            TextView titleTxt = (TextView) findViewById(R.id.titleTxt);
            titleTxt.setText("ta的帖子");
        }
        initView();
        loadFirstPageData();
    }

    public void initView() {
        loadFailLayout = findViewById(R.id.view_load_fail);
        loadNullLayout = (LoadNullLayout) findViewById(R.id.view_load_null);

        String title = "还没有发表过帖子哦";

        // Stays null for another user's posts, so the prompt to go and post appears only on the
        // viewer's own list; no button text or listener is given.
        String content = null;
        if (TextUtils.isEmpty(userId)) {
            content = "赶紧去“圈子”中发布帖子，\n问你想问的问题，晒你想晒的图吧！";
        }
        loadNullLayout.setData(title, content, null, null);

        loadFailLayout.setOnClickListener(this);
        // Both placeholders reload from page 1 when tapped.
        loadNullLayout.setOnClickListener(this);

        loadingLayout = findViewById(R.id.view_loading);
        // 滚动列表控件
        xlistview = (XListView) findViewById(R.id.xListView1);

        // 10 dp converted to pixels and truncated: density 2.0 gives 20 px, density 1.5 gives 15
        // px.
        int divideHeight = (int) (1 * getResources().getDisplayMetrics().density * 10);
        // Opaque ARGB colour for the gap between posts.
        xlistview.setDivider(new ColorDrawable(0xfff3f4f9));
        xlistview.setDividerHeight(divideHeight);

        xlistview.setVisibility(View.GONE);
        // 数据适配器

        adapter = new MyPostAdapter(context, userId);
        xlistview.setAdapter(adapter);
        // 设置滚动刷新监听
        xlistview.setXListViewListener(this);
        xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Subtracts header rows to get the adapter index; headers and footers fall outside
                // the bounds check and are ignored.
                int index = position - xlistview.getHeaderViewsCount();
                if (index > -1 && index < adapter.getCount()) {
                    Post item = adapter.getItem(index);
                    Intent intent = new Intent(context,
                            PostsDetailActivity.class);
                    intent.putExtra("post_id", item.getId());
                    context.startActivity(intent);
                }

            }
        });
        // 长按删除帖子
        xlistview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int index = position - xlistview.getHeaderViewsCount();
                if (index > -1 && index < adapter.getCount()) {
                    // Deletes without confirmation; the row goes away only once the server reports
                    // success.
                    adapter.deletePost(adapter.getItem(index));
                }
                return true;
            }
        });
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
        default:
            break;
        }
    }

    /**
     * Resets paging to page 1 and hides the list, so the reply replaces rows rather than
     * appending.
     */
    public void loadFirstPageData() {
        loadingLayout.setVisibility(View.VISIBLE);
        xlistview.reset();
        xlistview.setCurrentPage(1);
        xlistview.setVisibility(View.GONE);
        loadData(xlistview.getCurrentPage());
    }

    public void loadData(int page) {
        mLoading = true;
        loadFailLayout.setVisibility(View.GONE);
        loadNullLayout.setVisibility(View.GONE);

        HashMap<String, Object> requestMap = new HashMap<String, Object>();

        // Sends uid for another user's posts and token for one's own, never both.
        if (!TextUtils.isEmpty(userId)) {
            requestMap.put("uid", userId);
        } else {
            requestMap.put("token", token);
        }
        requestMap.put("page", page);
        requestMap.put("limit", Common.PAGE_SIZE);
        String url = "https://www.app-server.example/api5/post/list";
        HttpUtil.post(context, url, requestMap, new CommentListHandler());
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
                JSONObject jsonData = json.optJSONObject("data");
                // getInt throws if pages is missing; the value is handed to the list as its page
                // count.
                int pageCount = jsonData.getInt("pages");
                xlistview.setPageCount(pageCount);
                String list = jsonData.getString("list");
                List<Post> posts = JsonUtil.toBeanList(
                        list, new TypeToken<List<Post>>() {
                        });
                // Rows are replaced on refresh or page 1 and appended for later pages.
                if (xlistview.isRefreshing()
                        || xlistview.getCurrentPage() == 1) {
                    adapter.clear();
                }
                if (posts != null && posts.size() != 0) {
                    adapter.addAll(posts);
                }
                loadNullLayout
                        .setVisibility(adapter.getCount() == 0 ? View.VISIBLE
                                : View.GONE);
                if (adapter == null) {
                    adapter = new MyPostAdapter(context, userId);
                    xlistview.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

                // Unlike the game list, the list is shown straight away, without a delay.
                if (xlistview.isShown() == false) {
                    xlistview.setVisibility(View.VISIBLE);
                }
                xlistview.update(true);
                // Cleared only after the list has been updated, so load-more cannot overlap this
                // reply.
                mLoading = false;

                break;
            default:
                // A non-success status counts as "empty": the empty view shows only when there are
                // no rows.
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
         * Rows already on screen stay visible with both placeholders hidden; with no rows, a
         * failure shows the fail view and anything else the empty view.
         */
        private void updateFailureState(boolean isFailure) {
            loadingLayout.setVisibility(View.GONE);
            if (adapter.isEmpty()) {
                if (isFailure) {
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
    public void onRefresh() {
        loadData(xlistview.getCurrentPage());
    }

    @Override
    public void onLoadMore() {

        // Ignores load-more while a request is pending.
        if (!mLoading) {
            loadData(xlistview.getCurrentPage());
        }
    }

}
