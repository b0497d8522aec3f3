/*
 * Shows a single community post. onCreate reads the post id from the launching intent and requests
 * the post detail. When the detail arrives it fills the header views, renders the HTML body in a
 * WebView and seeds the comment list with the comments embedded in the detail. More comment pages
 * are fetched when the scroll view asks for them, and a toggle restarts paging with or without the
 * louzhu filter; mPage, louzhu and the footer state are shared between these paths. The page also
 * likes, shares, comments on and deletes the post, shows WebView video full screen, and uses a
 * delayed handler to hide the loading overlays and to tear down on exit.
 */
package com.tordavo.todayfocus.ui.circle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.Comment;
import com.tordavo.todayfocus.model.PostsDetail;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.ui.MainActivity;
import com.tordavo.todayfocus.ui.SplashActivity;
import com.tordavo.todayfocus.ui.my.OtherUserInfoActivity;
import com.tordavo.todayfocus.ui.newsDetail.CommentSubDialog;
import com.tordavo.todayfocus.ui.newsDetail.ImageShowActivity;
import com.tordavo.todayfocus.ui.newsDetail.NewsDetailCommentAdapter;
import com.tordavo.todayfocus.ui.newsDetail.NewsDetailShareDialog;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.PreferencesConfig;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.CustomDialog;
import com.tordavo.todayfocus.view.CustomListView;
import com.tordavo.todayfocus.view.CustomScrollView;
import com.tordavo.todayfocus.view.listView.XListViewFooter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the click listener for the buttons registered with setOnClickListener(this), and as the
 * scroll view's load-more listener.
 */
public class PostsDetailActivity extends BaseActivity implements
        View.OnClickListener, CustomScrollView.OnLoadMoreListener {

    /**
     * Intent extra key whose string value must be non-empty; initData finishes the activity
     * otherwise.
     */
    public static final String POST_ID = "post_id";

    /**
     * Message codes handled by the handler field at the bottom: MSG_SHOW hides the loading,
     * failure and empty overlays, and MSG_DESTROY blanks the WebView when leaving.
     */
    public static final int MSG_SHOW = 3242;
    public static final int MSG_DESTROY = 5431;

    private XListViewFooter footer;
    private WebView webView;
    private View loadFailLayout;
    private View loadNullLayout;
    private View loadingLayout;
    private PostsDetail detail;
    public String postId;
    private TextView postsdetail_title;
    private ImageView postsdetail_image;
    private TextView postsdetail_nickname;
    private TextView postsdetail_time;

    private CustomListView commentListView;
    private CustomScrollView scrollView;// 滚动视图

    private ImageView praiseBtn_img;
    private TextView commentNumTxt;
    private TextView praiseNumTxt;

    private CommentSubDialog commentSubDialog;// 评论输入对话框

    private NewsDetailCommentAdapter adapter;
    /**
     * Overwritten in initData with 20 or 16, before loadWebData puts it into the page CSS as the
     * body font size in px.
     */
    private int fontSize = 13;
    private DisplayImageOptions options;

    /**
     * Preference read in initData; when it is false the page script call noWifi() always returns
     * false.
     */
    private boolean flowState;
    private MyChromeClient chromeClient;
    /**
     * Full-screen video view supplied by the WebView; set while it replaces containerLayout inside
     * baseLayout and cleared when the video is hidden.
     */
    private View myView = null;
    private WebChromeClient.CustomViewCallback myCallBack = null;
    /**
     * Lets onBack close the full-screen video instead of the activity.
     */
    private boolean videoViewShow;

    private ToggleButton landlordBtn;
    /**
     * Captured once in onCreate from isWifiDisconnected and not refreshed afterwards.
     */
    private boolean noWifi = true;

    private ViewGroup baseLayout;
    private ViewGroup containerLayout;

    /**
     * Next comment page to request. It becomes 2 after the detail loads, because the comments
     * embedded in the detail count as page 1. The toggle resets it to 1, and each successful page
     * raises it.
     */
    private int mPage = 1;
    /**
     * Last louzhu value passed to loadMoreComment, so loadMore keeps the same filter; -1 sends no
     * filter.
     */
    private int louzhu = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_postsdetail);

        noWifi = isWifiDisconnected();

        // The avatar-width dimension is used as the corner radius for the rounded image options
        // that updateUI uses for the post image.
        int corner = (int) context.getResources().getDimension(
                R.dimen.avatar_width);
        options = CommonUtil.getRoundedImageBuilder(corner).build();

        // A submitted comment is inserted at the top of the list rather than reloading the
        // comments.
        commentSubDialog = new CommentSubDialog(this);
        commentSubDialog.setOnSubSuccessListener(new CommentSubDialog.OnSubSuccessListener() {

            @Override
            public void success(Comment comment) {
                adapter.insert(comment, 0);
            }
        });

        // Order matters: initData creates the adapter that initView attaches to the list, and
        // loadWebData later uses the webView that initWebView sets up.
        initData();
        initView();
        initWebView(savedInstanceState);

    }

    private void initData() {
        postId = getIntent().getStringExtra(POST_ID);
        // Without a post id nothing can be requested, so the activity closes.
        if (TextUtils.isEmpty(postId)) {
            finish();
            return;
        }
        adapter = new NewsDetailCommentAdapter(context, postId, NewsDetailCommentAdapter.TYPE_POSTS);
        PreferencesConfig preferencesConfig = new PreferencesConfig(context);
        boolean fontBig = preferencesConfig.getBool("font_big");
        // Example: font_big true gives 20px body text; otherwise the text is 16px.
        fontSize = fontBig ? 20 : 16;
        flowState = preferencesConfig.getBool("flow_state");
        // Starts the detail request; NewsDetailHandler fills the views when the response arrives.
        loadData();
    }

    private void initView() {
        baseLayout = (ViewGroup) findViewById(R.id.baseLayout);
        containerLayout = (ViewGroup) findViewById(R.id.containerLayout);
        loadFailLayout = findViewById(R.id.view_load_fail);
        loadNullLayout = findViewById(R.id.view_load_null);
        loadingLayout = findViewById(R.id.view_loading);

        scrollView = (CustomScrollView) findViewById(R.id.scrollView);
        scrollView.setOnLoadMoreListener(this);

        postsdetail_title = (TextView) findViewById(R.id.postsdetail_title);
        postsdetail_image = (ImageView) findViewById(R.id.postsdetail_image);

        postsdetail_image.setOnClickListener(this);
        postsdetail_nickname = (TextView) findViewById(R.id.postsdetail_nickname);
        postsdetail_time = (TextView) findViewById(R.id.postsdetail_time);

        commentListView = (CustomListView) findViewById(R.id.commentListView);
        commentListView.setAdapter(adapter);

        View praiseBtn = findViewById(R.id.praiseBtn);
        praiseBtn.setTag(-1);

        praiseBtn.setOnClickListener(this);
        findViewById(R.id.commentBtn).setOnClickListener(this);
        findViewById(R.id.commentBtn).setVisibility(View.GONE);
        findViewById(R.id.shareBtn).setOnClickListener(this);
        findViewById(R.id.comment).setOnClickListener(this);
        praiseBtn_img = (ImageView) findViewById(R.id.praiseBtn_img);

        commentNumTxt = (TextView) findViewById(R.id.commentNumTxt);
        commentNumTxt.setVisibility(View.GONE);
        praiseNumTxt = (TextView) findViewById(R.id.praiseNumTxt);
        footer = (XListViewFooter) findViewById(R.id.footer);
        // Starts in STATE_NORMAL so that loadMore is allowed to fire.
        footer.setState(XListViewFooter.STATE_NORMAL);
        landlordBtn = (ToggleButton) findViewById(R.id.landlordBtn);
        landlordBtn
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Resetting mPage to 1 makes MoreCommentHandler clear the current list
                        // before it shows the new first page. Checked requests only the louzhu
                        // comments (value 1); unchecked passes -1, which sends no louzhu
                        // parameter.
                        mPage = 1;
                        if (isChecked) {
                            loadMoreComment(1, 1);
                        } else {
                            loadMoreComment(1, -1);
                        }
                    }
                });

    }

    /**
     * Requests the post detail with the page-size limit. The login token is added only when a user
     * is logged in, so anonymous requests omit it.
     */
    private void loadData() {

        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("post_id", postId);
        requestMap.put("limit", Common.PAGE_SIZE);
        User user = MyApplication.getInstance().getLoginUser();
        if (user != null) {
            requestMap.put("token", user.getToken());
        }
        HttpUtil.post(context,
                "https://www.newsapp.example/api5/post/detail", requestMap,
                new NewsDetailHandler());
    }

    /**
     * On success, resets paging and the comment list, parses the data string into detail and fills
     * the page. Any other status, or a network failure, shows a message and the retry layout.
     */
    private class NewsDetailHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject object = new JSONObject(content);
            int status = object.optInt("status");
            String data = object.optString("data");
            switch (status) {
                case Common.SUCCESS:
                    // The detail already carries the first comment page, so the next loadMore asks
                    // for page 2.
                    mPage = 2;
                    // Clearing before updateUI appends the embedded comments keeps a retried load
                    // from duplicating them.
                    adapter.clear();
                    footer.setState(XListViewFooter.STATE_NORMAL);
                    detail = JsonUtil.toBean(data,
                            new TypeToken<PostsDetail>() {
                            });
                    updateUI();
                    // The overlays are hidden half a second later through MSG_SHOW rather than at
                    // once.
                    handler.sendEmptyMessageDelayed(MSG_SHOW, 500);
                    break;
                default:
                    // On error the data field is parsed again as a JSON object to read its msg; an
                    // empty msg shows no toast.
                    String errMsg = new JSONObject(data).optString("msg");
                    if (!TextUtils.isEmpty(errMsg)) {
                        Toast.makeText(context, errMsg, Toast.LENGTH_LONG)
                                .show();
                    }
                    loadFailed();
                    break;
            }
        }

        @Override
        public void onFailure(Throwable error) {
            if (!HttpUtil.hasShowErrorToast(error)) {
                Toast.makeText(context, "请求网络失败", Toast.LENGTH_LONG).show();
            }
            loadFailed();
        }

        /**
         * Shows the failure layout and makes it clickable, so the view_load_fail case in onClick
         * retries loadData.
         */
        private void loadFailed() {
            loadingLayout.setVisibility(View.GONE);
            loadFailLayout.setVisibility(View.VISIBLE);
            loadFailLayout.setOnClickListener(PostsDetailActivity.this);
            loadNullLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Requires detail to be set. Fills the header and makes the author name open that user's
     * profile, then renders the body and appends the embedded comments.
     */
    private void updateUI() {

        postsdetail_title.setText(detail.getName());

        ImageLoader.getInstance().displayImage(detail.getPic(),
                postsdetail_image, options);
        postsdetail_nickname.setText(detail.getAuthor_name());

        postsdetail_nickname.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context,
                        OtherUserInfoActivity.class);
                intent.putExtra("userId", detail.getAuthor());
                context.startActivity(intent);
            }
        });
        postsdetail_time.setText(detail.getTime());

        // The counts become text by concatenating them with an empty string.
        commentNumTxt.setText("" + detail.getCount_comment());
        praiseNumTxt.setText("" + detail.getCount_good());

        loadWebData();
        loadComments(detail.getComment_list());

        // 可以删除，则将删除显示出来
        if (detail.isCan_delete()) {
            View deletePostBtn = findViewById(R.id.deletePostBtn);
            deletePostBtn.setVisibility(View.VISIBLE);
            deletePostBtn.setOnClickListener(this);
        }

    }

    // 加载评论
    private void loadComments(Comment[] comments) {
        // Appends and never replaces; callers clear the adapter first when they want a fresh list.
        if (comments != null && comments.length > 0) {
            adapter.addAll(comments);
            adapter.notifyDataSetChanged();
            // A batch shorter than 20 means there is nothing further, so the footer goes to
            // STATE_COMPLETE and loadMore stops firing. For example, 15 comments ends paging,
            // while exactly 20 leaves it open.
            if (comments.length < 20) {
                footer.setState(XListViewFooter.STATE_COMPLETE);// 加载完毕
            }
            // Once more than 20 comments are listed, for example after a second page, the view
            // scrolls to the bottom.
            if (adapter.getCount() > 20) {
                scrollView.scrollToBottom();
            }
        } else {
            footer.setState(XListViewFooter.STATE_COMPLETE);// 加载完毕
        }
    }

    /**
     * Stores louzhu for later loadMore calls, then requests one comment page with type 2 for this
     * post id.
     */
    private void loadMoreComment(int page, int louzhu) {
        this.louzhu = louzhu;
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("article_id", postId);
        requestMap.put("limit", Common.PAGE_SIZE);
        requestMap.put("page", page);
        requestMap.put("type", 2);
        // The louzhu key is sent only when its value is 1, so -1 requests all comments.
        if (louzhu == 1) {
            requestMap.put("louzhu", louzhu);
        }
        User user = MyApplication.getInstance().getLoginUser();
        if (user != null) {
            requestMap.put("token", user.getToken());
        }
        HttpUtil.post(context,
                "https://www.newsapp.example/api5//article/commentList", requestMap,
                new MoreCommentHandler(), "正在切换评论数据");
    }

    private class MoreCommentHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject object = new JSONObject(content);
            int status = object.optInt("status");
            JSONObject dataObject = object.optJSONObject("data");
            switch (status) {
                case Common.SUCCESS:
                    footer.setState(XListViewFooter.STATE_NORMAL);
                    // An mPage of 1 means the toggle restarted paging, so the old list is cleared
                    // before the new first page is appended.
                    if (mPage == 1) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // Advanced before parsing, so the next loadMore requests the following page.
                    mPage++;
                    List<Comment> comment_List = JsonUtil.toBeanList(
                            dataObject.getString("list"),
                            new TypeToken<List<Comment>>() {
                            });
                    // Converted to an array because loadComments takes Comment[].
                    Comment[] comments = new Comment[comment_List.size()];
                    comment_List.toArray(comments);
                    loadComments(comments);
                    break;
                default:
                    // STATE_FAILED is not STATE_NORMAL, so loadMore will not fire again after a
                    // server error.
                    footer.setState(XListViewFooter.STATE_FAILED);
                    String errMsg = dataObject.optString("msg");
                    if (!TextUtils.isEmpty(errMsg)) {
                        Toast.makeText(context, errMsg, Toast.LENGTH_LONG)
                                .show();
                    }
                    loadFailed();
                    break;
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // A network failure, unlike a server error, returns the footer to STATE_NORMAL, so
            // scrolling can trigger another try.
            footer.setState(XListViewFooter.STATE_NORMAL);
            if (!HttpUtil.hasShowErrorToast(error)) {
                Toast.makeText(context, "请求网络失败", Toast.LENGTH_LONG).show();
            }
            loadFailed();
        }

        private void loadFailed() {
            loadingLayout.setVisibility(View.GONE);
            loadFailLayout.setVisibility(View.VISIBLE);
            loadFailLayout.setOnClickListener(PostsDetailActivity.this);
            loadNullLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps the post's HTML body in a page with inline CSS. Images and media are capped to the
     * view width and the body font size comes from fontSize. Two scripts from the app's web asset
     * folder are appended before the closing body tag.
     */
    private void loadWebData() {
        String header = "<html><head></head>" + "<style>"
                + "img{" + "max-width:100%;" + "margin: 0 auto;" + "}"
                + " body{line-height:1.5; color:#4f4f4f;font-size:" + fontSize
                + "px;}" + "video {max-width: 100%;max-height: 240px;}"
                + "iframe {max-width: 100%;max-height: 240px;}" + "em{"
                + "font-style: normal;" + "color: #999999;" + "margin-top:5px;"
                + "font-size: 12px;" + "}" + "blockquote{"
                + "padding: 0px 0 0px 10px;" + " margin: 0;"
                + " font-size: 14px;" + " border-left: 3px solid #929292;"
                + "color: #787878;" + "}" + "</style>"
                + "<body bgcolor=\"#f3f4f9\">";
        String footer = "<script src=\"file:///android_asset/web/echo.js\"></script><script src=\"file:///android_asset/web/zepto.picLazyLoad.min.js\"></script></body></html>";
        String contents = detail.getContent();
        // An empty body hides the WebView entirely instead of rendering an empty page.
        if (!TextUtils.isEmpty(contents)) {
            String htmlData = header + contents
                    + footer;
            webView.loadDataWithBaseURL(null, htmlData,
                    "text/html", "utf-8", null);

        } else {
            webView.setVisibility(View.GONE);
        }
    }

    /**
     * Turns on scripts and exposes the JavascriptInterface object to page scripts as listener. SSL
     * errors and full-screen video go to the inner clients. Caching is off, scroll bars and zoom
     * are disabled, and a suffix is appended to the user agent.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(Bundle savedInstanceState) {
        webView = (WebView) findViewById(R.id.postsdetail_webView1);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new MyWebviewCient());
        webView.addJavascriptInterface(new JavascriptInterface(), "listener");
        chromeClient = new MyChromeClient();
        webView.setWebChromeClient(chromeClient);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.setHorizontalScrollBarEnabled(false);// 水平不显示
        webView.setVerticalScrollBarEnabled(false); // 垂直不显示
        settings.setUserAgentString(settings.getUserAgentString()
                + " Rong/2.0");
        settings.setSupportZoom(false);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setLoadWithOverviewMode(true);
    }

    /**
     * Methods here can be called from page scripts through the listener object.
     */
    public class JavascriptInterface {

        /**
         * 点击任意图片时显示大图
         */
        @android.webkit.JavascriptInterface
        public void showImage(String[] urls, String url) {
            // Finds the index of the tapped url in the list. If the url occurs more than once the
            // last match wins, and with no match the viewer opens at 0. Example: urls [a, b, c]
            // with url b gives position 1.
            int selectPosition = 0;
            for (int i = 0; i < urls.length; i++) {
                if (urls[i].equals(url)) {
                    selectPosition = i;
                }
            }
            Intent intent = new Intent(context, ImageShowActivity.class);
            intent.putExtra("imageURL", urls);
            intent.putExtra("position", selectPosition);
            startActivity(intent);
        }

        @android.webkit.JavascriptInterface
        public boolean noWifi() {
            // Returns false whenever flowState is off; otherwise it reports whether Wi-Fi was
            // disconnected when the activity was created.
            return flowState == false ? false : noWifi;
        }
    }

    /**
     * Hands SSL certificate errors, together with their handler, to CommonUtil.onReceivedSslError.
     */
    public class MyWebviewCient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            CommonUtil.onReceivedSslError(context, view, handler, error);
        }

    }

    /**
     * Swaps the whole content area for a video's full-screen view, and back again.
     */
    public class MyChromeClient extends WebChromeClient {

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // Only one custom view is shown at a time; a second request is refused by telling its
            // callback to hide right away.
            if (myView != null) {
                callback.onCustomViewHidden();
                return;
            }
            PostsDetailActivity.this
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // containerLayout is taken out of baseLayout and the video view is put in its place,
            // in landscape with the fullscreen window flag.
            baseLayout.removeView(containerLayout);
            baseLayout.addView(view);
            myView = view;
            myCallBack = callback;
            videoViewShow = true;
        }

        @Override
        public void onHideCustomView() {
            // Does nothing unless a video view is showing. Otherwise it restores portrait, clears
            // fullscreen, puts the container back and tells the stored callback the view is
            // hidden.
            if (myView != null) {
                PostsDetailActivity.this
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                baseLayout.removeView(myView);
                myView = null;
                baseLayout.addView(containerLayout);
                myCallBack.onCustomViewHidden();
                videoViewShow = false;
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Adds nothing beyond the default console message handling.
            return super.onConsoleMessage(consoleMessage);
        }

    }

    /**
     * Checks only the Wi-Fi NetworkInfo, so it returns true whenever Wi-Fi is not connected, even
     * if mobile data is.
     */
    public boolean isWifiDisconnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return !wifiNetworkInfo.isConnected();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shareBtn:
                // Sharing does nothing until the detail has loaded.
                if (detail != null) {
                    NewsDetailShareDialog dialog = new NewsDetailShareDialog(
                            context, false);
                    // The share URL is built from the id in the detail. A missing first content
                    // picture falls back to the app logo's image path from the dialog.
                    String detailURL = String.format(
                            "http://m.newsapp.example/b/%s.html",
                            detail.getId());
                    String contentFirstPic = detail.getContent_first_pic();
                    if (contentFirstPic == null) {
                        contentFirstPic = dialog
                                .getImagePath(R.drawable.logo);
                    }
                    dialog.setContent(
                            detail.getName(),
                            detail.getDescription(),
                            contentFirstPic, null, detailURL, postId,
                            detail.getAuthor());
                    dialog.show();
                }
                break;
            case R.id.comment:
                // Opens the comment input for this post; a submitted comment is inserted at the
                // top by the listener set in onCreate.
                commentSubDialog.show(null, postId, CommentSubDialog.TYPE_POSTS);
                break;
            case R.id.view_load_null:
            // Retry: shows the loading layout and repeats the detail request.
            case R.id.view_load_fail:
                loadingLayout.setVisibility(View.VISIBLE);
                loadData();
                break;
            case R.id.commentBtn:
                Intent intent = new Intent(context,
                        PostsCommentActivity.class);
                intent.putExtra("article_id", postId);
                startActivity(intent);

                break;
            case R.id.praiseBtn:
                praisePosts();
                break;
            case R.id.postsdetail_image:
                // Tapping the post image opens the author's profile, but only when the author id
                // is non-empty.
                String author = detail.getAuthor();
                if (!TextUtils.isEmpty(author)) {
                    Intent postIntent = new Intent(context,
                            OtherUserInfoActivity.class);
                    postIntent.putExtra("userId", author);
                    startActivity(postIntent);
                }
                break;
            case R.id.deletePostBtn:
                // Deletion runs only after the user confirms; cancelling just closes the dialog.
                CustomDialog customDialog = new CustomDialog(context);
                customDialog
                        .setMsg("确定要删除帖子吗？")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        deletePost();
                                    }
                                })
                        .setNegativeButton("取消", null)
                        .show();
                break;

        }
    }

    /**
     * Sends the delete request with the token if a user is logged in. On success DeleteHandler
     * closes the activity; otherwise it shows the data string as the message.
     */
    private void deletePost() {
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("post_id", postId);
        User user = MyApplication.getInstance().getLoginUser();
        if (user != null) {
            requestMap.put("token", user.getToken());
        }
        HttpUtil.post(context, "https://www.newsapp.example/api5/post/delete",
                requestMap, new DeleteHandler(),
                "正在删除帖子");
    }

    private class DeleteHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject object = new JSONObject(content);
            int status = object.optInt("status");
            String data = object.optString("data");
            switch (status) {
                case Common.SUCCESS:
                    showToast("帖子删除成功");
                    finish();
                    break;
                default:
                    if (!TextUtils.isEmpty(data)) {
                        showToast(data);
                    }
                    break;
            }
        }

        @Override
        public void onFailure(Throwable error) {
            if (!HttpUtil.hasShowErrorToast(error)) {
                Toast.makeText(context, "帖子删除失败", Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Guards against repeated likes. It is set before the request and cleared only when the
     * request fails, so after one success further taps do nothing.
     */
    boolean isPraise = false;

    public void praisePosts() {
        if (isPraise) {
            return;
        }
        isPraise = true;
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("id", postId);
        requestMap.put("type", 2);
        User user = MyApplication.getInstance().getLoginUser();
        if (user != null) {
            requestMap.put("token", user.getToken());
        }
        HttpUtil.post(context, "https://www.newsapp.example/api5/article/zan",
                requestMap, new PraiseHandler());

    }

    private class PraiseHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject object = new JSONObject(content);
            int status = object.optInt("status");
            String data = object.optString("data");
            switch (status) {
                case Common.SUCCESS:
                    Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
                    praiseBtn_img
                            .setBackgroundResource(R.drawable.newsdetail_praise_pressed);
                    if (detail != null) {
                        // The counter is raised locally by one rather than reloaded; for example,
                        // 7 becomes 8.
                        detail.setCount_good(detail.getCount_good() + 1);
                        praiseNumTxt.setText("" + detail.getCount_good());
                    }
                    break;
                default:
                    isPraise = false;
                    if (!TextUtils.isEmpty(data)) {
                        showToast(data);
                    }
                    break;
            }

        }

        @Override
        public void onFailure(Throwable error) {
            isPraise = false;
            if (!HttpUtil.hasShowErrorToast(error)) {
                Toast.makeText(context, "点赞失败", Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Called by the scroll view. Only the NORMAL footer state starts a request, and switching to
     * REFRESHING blocks further requests until a handler changes the state.
     */
    @Override
    public void loadMore() {
        if (footer.getState() == XListViewFooter.STATE_NORMAL) {
            footer.setState(XListViewFooter.STATE_REFRESHING);

            loadMoreComment(mPage, louzhu);
        }
    }

    @Override
    public void onBack(View view) {
        // While a video is full screen, back leaves the video first. Otherwise MSG_DESTROY is
        // posted to run 300 ms later and the activity finishes.
        if (videoViewShow && chromeClient != null) {
            chromeClient.onHideCustomView();
        } else {
            handler.sendEmptyMessageDelayed(MSG_DESTROY, 300);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        onBack(null);
    }

    /**
     * Runs the delayed UI work posted by NewsDetailHandler and onBack.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW:
                    loadingLayout.setVisibility(View.GONE);
                    loadFailLayout.setVisibility(View.GONE);
                    loadNullLayout.setVisibility(View.GONE);
                    break;
                case MSG_DESTROY:
                    if (webView != null) {
                        // Replaces the post page with a blank page.
                        webView.loadUrl("about:blank");
                    }

                    // When MainActivity has not started, the splash screen is started.
                    if (!MainActivity.hasStart) {
                        startActivity(new Intent(context, SplashActivity.class));
                    }
                    // Drops every pending message and callback on this handler.
                    handler.removeCallbacksAndMessages(null);

                    break;
            }
        }

    };

}
