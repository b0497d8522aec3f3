/*
 * Shows the logged-in user's activities in a paged pull-to-refresh list, with loading, failure and
 * empty placeholders layered over it. Once the host activity exists, onActivityCreated reads the
 * tab position and login token, builds the views, then requests page 1. Refresh, load-more and
 * taps on the fail view all go through loadData, which posts to the server and hands the reply to
 * CommentListHandler. That handler clears rows on refresh or page 1, appends the parsed Game list
 * and picks a placeholder, and after 300 ms it reveals the list. The mLoading flag, shared by
 * loadData, the handler and onLoadMore, keeps load-more from starting a second request while one
 * is pending.
 */
package com.tordavo.todayfocus.ui.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.Game;
import com.tordavo.todayfocus.ui.circle.OrderDetailActivity;
import com.tordavo.todayfocus.ui.leftMenu.GameActivity;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.LoadNullLayout;
import com.tordavo.todayfocus.view.listView.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MyGameFragment extends Fragment implements View.OnClickListener,
        XListView.IXListViewListener {

    /**
     * Root view from onCreateView; initView finds every child view through it, so onCreateView
     * must have run first.
     */
    private View layout;
    private String token;
    private XListView xlistview;
    private MyGameAdapter adapter;
    private View loadFailLayout, loadingLayout;
    private LoadNullLayout loadNullLayout;
    /**
     * Argument key read in onActivityCreated; callers must put the tab index under exactly this
     * string.
     */
    public static final String POSITION = "positon";
    /**
     * Tab index: 0 selects the "not yet taken part" empty title, any other value the "not yet
     * launched" one, and it is also passed to the adapter.
     */
    int fragmentPosition;
    /**
     * Set at the start of loadData and cleared only when the reply has been fully handled.
     */
    private boolean mLoading;

    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent, so the XML root's layout params are not resolved against the
        // container.
        layout = inflater.inflate(R.layout.loading_xlistview, null);

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments() must be non-null; a missing POSITION reads as 0 and selects the first
        // tab's wording.
        fragmentPosition = getArguments().getInt(POSITION);
        // Assumes a logged-in user: the result of getLoginUser is used without a null check.
        token = MyApplication.getInstance().getLoginUser().getToken();
        context = getActivity();
        // Must precede loadFirstPageData, which uses loadingLayout and xlistview assigned in
        // initView.
        initView();
        loadFirstPageData();
    }

    public void initView() {
        loadFailLayout = layout.findViewById(R.id.view_load_fail);
        loadNullLayout = (LoadNullLayout) layout
                .findViewById(R.id.view_load_null);

        String title = "你还没参与过活动";
        if (fragmentPosition != 0) {
            title = "你还没发起过活动";
        }
        String content = "快去看看有什么活动吧！";
        loadNullLayout.setData(title, content, "发现活动", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The empty placeholder's button opens the activity list screen.
                startActivity(new Intent(context, GameActivity.class));
            }
        });

        // Tapping the failure view reloads from page 1 through onClick.
        loadFailLayout.setOnClickListener(this);
        loadingLayout = layout.findViewById(R.id.view_loading);
        // 滚动列表控件
        xlistview = (XListView) layout.findViewById(R.id.xListView1);
        // Stays hidden until the first successful reply; the delayed runnable in onSuccess shows
        // it.
        xlistview.setVisibility(View.GONE);
        // 数据适配器

        adapter = new MyGameAdapter(context);
        adapter.setFragmentPosition(fragmentPosition);

        xlistview.setAdapter(adapter);
        // 设置滚动刷新监听
        xlistview.setXListViewListener(this);
        xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Header rows shift list positions: with one header, position 1 maps to index 0,
                // and tapping the header gives -1, which the bounds check rejects, as it does
                // footer positions at or past getCount.
                int index = position
                        - xlistview.getHeaderViewsCount();
                if (index > -1 && index < adapter.getCount()) {
                    Game item = adapter.getItem(index);
                    Intent intent = new Intent(getActivity(),
                            OrderDetailActivity.class);
                    intent.putExtra("order_id", item.getOrder_id());
                    startActivity(intent);
                }
                
                // Logs the computed index even when it was out of range.
                Log.i("mytag", "videoView onitem" +index);
                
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
     * Shows the spinner, hides the list and resets paging to page 1; page 1 is what makes the
     * handler replace old rows instead of appending.
     */
    public void loadFirstPageData() {
        loadingLayout.setVisibility(View.VISIBLE);
        xlistview.reset();
        xlistview.setCurrentPage(1);
        xlistview.setVisibility(View.GONE);
        loadData(xlistview.getCurrentPage());
    }

    /**
     * Hides both placeholders before posting, so only the reply decides which one returns.
     */
    public void loadData(int page) {
        mLoading = true;
        loadFailLayout.setVisibility(View.GONE);
        loadNullLayout.setVisibility(View.GONE);

        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("token", token);
        requestMap.put("page", page);
        requestMap.put("limit", Common.PAGE_SIZE);
        String url = "https://www.app-server.example/api5/activity/myActivity";
        HttpUtil.post(context, url, requestMap, new CommentListHandler());
    }

    private class CommentListHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String content) throws Exception {
            // A missing status reads as 0 through optInt; any value other than Common.SUCCESS goes
            // to the default branch.
            JSONObject json = new JSONObject(content);
            int status = json.optInt("status");
            switch (status) {
            case Common.SUCCESS:
                loadFailLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                // Without a data object, optJSONObject returns null and reading list below throws
                // out of onSuccess.
                JSONObject jsonData = json.optJSONObject("data");
                // The page count is fixed at 1 here rather than read from the reply.
                xlistview.setPageCount(1);
                String list = jsonData.getString("list");
                List<Game> orders = JsonUtil.toBeanList(
                        list, new TypeToken<List<Game>>() {
                        });
                // On refresh or page 1 the reply replaces the rows; for later pages it is
                // appended.
                if (xlistview.isRefreshing()
                        || xlistview.getCurrentPage() == 1) {
                    adapter.clear();
                }
                if (orders != null && orders.size() != 0) {
                    adapter.addAll(orders);
                }
                // Chosen after the merge: page 1 returning an empty list leaves 0 rows and shows
                // the empty view.
                loadNullLayout
                        .setVisibility(adapter.getCount() == 0 ? View.VISIBLE
                                : View.GONE);
                if (adapter == null) {
                    adapter = new MyGameAdapter(context);
                    xlistview.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // mLoading stays true for these 300 ms, so load-more during the delay is ignored.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (xlistview.isShown() == false) {
                            xlistview.setVisibility(View.VISIBLE);
                        }
                        xlistview.update(true);
                        mLoading = false;
                    }
                }, 300);
                break;
            default:
                // A non-success status is shown as "empty" (false), not as a failure.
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
         * Changes placeholders only when the adapter has no rows; rows already shown stay visible
         * with both placeholders hidden. It passes false to update, where the success path passes
         * true.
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
        // Reloads the list's current page; because isRefreshing is true, the handler replaces the
        // rows.
        loadData(xlistview.getCurrentPage());
    }

    @Override
    public void onLoadMore() {
        // Skips load-more while a request is pending.
        if (!mLoading) {
            loadData(xlistview.getCurrentPage());
        }
    }

}
