/*
 * Shows one article. The article id arrives in the launching intent, and loadData posts it with
 * the user token when one exists. NewsDetailHandler parses the reply into the shared detail field
 * and calls updateUI. updateUI fills the header, keywords, author block and counts, then loads the
 * HTML body, hot comments, related items and the ad, in that order. The request is sent from
 * initData, before initView and initWebView run, so the response callback relies on those views
 * already existing. Scroll offsets stretch or shift the header image. The chrome client swaps the
 * page for fullscreen video, and back presses leave that video before closing the screen.
 */
package com.tordavo.todayfocus.ui.newsDetail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.Comment;
import com.tordavo.todayfocus.model.News;
import com.tordavo.todayfocus.model.NewsDetail;
import com.tordavo.todayfocus.model.OtherArticle;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.ui.LoginActivity;
import com.tordavo.todayfocus.ui.MainActivity;
import com.tordavo.todayfocus.ui.SplashActivity;
import com.tordavo.todayfocus.ui.leftMenu.ColumnDetailActivity;
import com.tordavo.todayfocus.ui.main.ChildTypeActivity;
import com.tordavo.todayfocus.ui.main.TagDetailListActivity;
import com.tordavo.todayfocus.ui.my.OtherUserInfoActivity;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.PreferencesConfig;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.CustomScrollView;
import com.tordavo.todayfocus.view.GiveScoreDialog;
import com.tordavo.todayfocus.view.Vote4LinearLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 新闻详情的一类
 */
@SuppressLint("HandlerLeak")
public class NewsDetailActivity extends BaseActivity implements OnClickListener, CustomScrollView.OnScrollChangedListener {

    /**
     * The handler hides the loading, failure and empty overlays on this message, which is sent 500
     * ms after a successful load.
     */
    public static final int MSG_SHOW = 3242;
    /**
     * The handler runs the same teardown as onBack for this message (blank page, optional splash,
     * cleared queue) but does not finish the activity.
     */
    public static final int MSG_DESTROY = 5431;
    /**
     * initData reads the same "news_id" key as a literal, so callers must put the id under this
     * name.
     */
    public static final String NEWS_ID = "news_id";
    /**
     * Normally holds containerLayout. While fullscreen video plays, containerLayout is removed
     * from it and the video view takes its place.
     */
    private ViewGroup baseLayout;
    private ViewGroup containerLayout;

    private String newsId;
    /**
     * initData overwrites this with 16 or 20 from preferences before the value is put into the
     * page CSS as a pixel size.
     */
    private int fontSize = 13;

    /**
     * Non-null only while a fullscreen custom view is attached. onShowCustomView uses it to refuse
     * a second view, and onHideCustomView uses it to know there is something to undo.
     */
    private View myView = null;
    /**
     * Kept from onShowCustomView so onHideCustomView can tell the WebView that the custom view has
     * gone.
     */
    private CustomViewCallback myCallBack = null;

    private WebView webView;
    private MyChromeClient chromeClient;
    private CustomScrollView scrollView;
    private View loadFailLayout, loadNullLayout, loadingLayout;

    private RelativeLayout image_rl;
    private ImageView image;
    private TextView timeTxt;
    private TextView count;
    private ImageView authorIcon;
    private TextView titleTxt, authorTxt;
    private ImageView avatar;
    private TextView nameTxt;
    private ListView commentListView;
    private NewsDetail detail;
    private NewsDetailCommentAdapter adapter;
    private View sofaBtn;
    private ImageView praiseBtn_img;
    private TextView commentNumTxt;
    private TextView praiseNumTxt;
    private View sourceWebTxt;
    private LinearLayout keyLayout;
    private LinearLayout from;
    private TextView from_decs;
    private View fromLayout;

    private Vote4LinearLayout newsdetail_theme_linearlayout;
    private ImageView adImage;

    /**
     * Screen width in pixels, read once in initView. It sizes the header image and the ad banner.
     */
    private int screemWidth;
    /**
     * Resting height of the header image, equal to screen width / 1.75. change() adds pull-down
     * offsets to it and restores it at offset zero.
     */
    private int imageViewHeight;

    private TextView desc;

    private TextView categoryName;
    private LinearLayout relatedNews;

    /**
     * Built in onCreate. Its success callback puts each new comment at the top of the list.
     */
    private CommentSubDialog commentSubDialog;

    /**
     * True between onShowCustomView and onHideCustomView. onBack checks it to close the video
     * instead of the screen.
     */
    private boolean videoViewShow;
    /**
     * Assigned in updateUI before loadFeatureImage and loadAd, which both read it, and before the
     * header image is shown.
     */
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail2);
        commentSubDialog = new CommentSubDialog(this);
        // The listener uses adapter, which only exists after loadComments has run for a loaded
        // article. A successful post also hides the empty-comments prompt.
        commentSubDialog.setOnSubSuccessListener(new CommentSubDialog.OnSubSuccessListener() {
            @Override
            public void success(Comment comment) {
                adapter.insert(comment, 0);
                sofaBtn.setVisibility(View.GONE);
            }
        });
        // Wi-Fi state is sampled once here. The JavaScript noWifi() call returns this snapshot,
        // not the live state.
        noWifi = isWifiDisconnected();
        initData();
        initView();
        initWebView(savedInstanceState);
    }


    /**
     * Reads the article id and the display preferences, then starts the network request.
     */
    private void initData() {
        String id = getIntent().getStringExtra("news_id");
        if (!TextUtils.isEmpty(id)) {
            this.newsId = id;
        } else {
            finish();
        }
        // font_big picks 20 px instead of 16 px. flow_state decides whether the page's noWifi()
        // query may ever return true.
        PreferencesConfig preferencesConfig = new PreferencesConfig(context);
        boolean isFontBig = preferencesConfig.getBool("font_big");
        fontSize = (isFontBig ? 20 : 16);
        flowState = preferencesConfig.getBool("flow_state");
        // The request goes out here, before any view is looked up.
        loadData();
    }

    /**
     * Looks up views and wires click handlers to this activity's onClick. No data is shown yet;
     * updateUI fills the views after the response.
     */
    public void initView() {

        baseLayout = (ViewGroup) findViewById(R.id.baseLayout);
        containerLayout = (ViewGroup) findViewById(R.id.containerLayout);
        loadFailLayout = findViewById(R.id.view_load_fail);
        loadNullLayout = findViewById(R.id.view_load_null);
        loadingLayout = findViewById(R.id.view_loading);

        image_rl = (RelativeLayout) findViewById(R.id.image_rl);
        image = (ImageView) findViewById(R.id.image);
        screemWidth = getResources().getDisplayMetrics().widthPixels;
        // The header height is computed and stored in one expression. Example: a 1080 px wide
        // screen gives 1080 / 1.75 = 617 px.
        image.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, imageViewHeight = (int) (screemWidth / 1.75f)));
        timeTxt = (TextView) findViewById(R.id.timeTxt);
        keyLayout = (LinearLayout) findViewById(R.id.keyLayout);
        count = (TextView) findViewById(R.id.count);
        authorIcon = (ImageView) findViewById(R.id.authorIcon);
        titleTxt = (TextView) findViewById(R.id.titleTxt);
        authorTxt = (TextView) findViewById(R.id.authorTxt);
        avatar = (ImageView) findViewById(R.id.avatar);
        nameTxt = (TextView) findViewById(R.id.nameTxt);

        commentListView = (ListView) findViewById(R.id.commentListView);

        sofaBtn = findViewById(R.id.sofaBtn);
        // The sofa button and the comment entry at 223 open the same comment-writing dialog.
        sofaBtn.setOnClickListener(this);

        View praiseBtn = findViewById(R.id.praiseBtn);
        praiseBtn.setTag(-1);
        praiseBtn.setOnClickListener(this);
        praiseBtn_img = (ImageView) findViewById(R.id.praiseBtn_img);

        findViewById(R.id.commentBtn).setOnClickListener(this);
        commentNumTxt = (TextView) findViewById(R.id.commentNumTxt);

        findViewById(R.id.shareBtn).setOnClickListener(this);
        praiseNumTxt = (TextView) findViewById(R.id.praiseNumTxt);

        sourceWebTxt = findViewById(R.id.sourceWebTxt);
        sourceWebTxt.setOnClickListener(this);

        fromLayout = findViewById(R.id.fromLayout);

        scrollView = (CustomScrollView) findViewById(R.id.scrollView);
        // Scroll offsets from the custom scroll view are delivered to change(), which animates the
        // header image.
        scrollView.setOnScrollChangedListener(this);

        newsdetail_theme_linearlayout = (Vote4LinearLayout) findViewById(R.id.newsdetail_theme_linearlayout);

        adImage = (ImageView) findViewById(R.id.adImage);

        from = (LinearLayout) findViewById(R.id.from);

        from_decs = (TextView) findViewById(R.id.from_decs);
        desc = (TextView) findViewById(R.id.desc);


        categoryName = (TextView) findViewById(R.id.categoryName);
        findViewById(R.id.comment).setOnClickListener(this);
        findViewById(R.id.newsdetail_collection).setOnClickListener(this);//这是收藏
        findViewById(R.id.newsdetail_reward).setOnClickListener(this);


        findViewById(R.id.authorLayout).setOnClickListener(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(Bundle savedInstanceState) {
        webView = (WebView) findViewById(R.id.webView1);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // All in-page link navigation goes through MyWebviewCient, which hands the link to an
        // external viewer.
        webView.setWebViewClient(new MyWebviewCient());
        // Page scripts reach showImage and noWifi through a global object named "listener".
        webView.addJavascriptInterface(new JavascriptInterface(), "listener");
        chromeClient = new MyChromeClient();
        webView.setWebChromeClient(chromeClient);

        // Caching is turned off, so each render fetches page resources fresh.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.setHorizontalScrollBarEnabled(false);//水平滚动条
        webView.setVerticalScrollBarEnabled(false); //垂直滚动条

        // Appends a fixed suffix to the default user agent, so requests from this WebView carry
        // it.
        settings.setUserAgentString(settings.getUserAgentString() + " Rong/2.0");
        //设置不能缩放
        settings.setSupportZoom(false);
        // Plugins are enabled, and overview mode fits wide content to the view width.
        settings.setPluginState(PluginState.ON);
        settings.setLoadWithOverviewMode(true);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shareBtn:
                if (detail == null) return;
                NewsDetailShareDialog dialog = new NewsDetailShareDialog(context, true);
                // The share link is built by putting the article id into a fixed page-address
                // pattern.
                String detailURL = String.format("http://m.newsapp.example/p/%s.html", detail.getId());
                dialog.setContent(detail.getTitle(), detail.getDescription(), detail.getThumb(), null, detailURL, newsId, null);
                dialog.show();

                break;
            case R.id.comment:
            case R.id.sofaBtn:
                // Before the article loads, detail or its head may be null. The catch swallows
                // that exception, so the tap does nothing.
                try {
                    commentSubDialog.show(null, newsId, CommentSubDialog.TYPE_ARTICLE, detail.getHead().getType());
                } catch (Exception e) {
                }
                break;
            case R.id.view_load_null:
            case R.id.view_load_fail:
                // Retry path. loadFailed registers this listener on the failure view, and the
                // loading overlay is shown again before the new request.
                loadingLayout.setVisibility(View.VISIBLE);
                loadData();
                break;

            case R.id.commentBtn:
                // Needs the head because its type is passed to the comment list as article_from.
                if (detail != null && detail.getHead() != null) {
                    Intent intent = new Intent(context, CommentActivity.class);
                    intent.putExtra("article_id", newsId);
                    intent.putExtra("article_from", detail.getHead().getType());
                    startActivity(intent);
                }
                break;

            case R.id.praiseBtn:
                praiseNews();
                break;

            case R.id.authorLayout:


                if (detail == null || detail.getHead() == null) {
                    return;
                }
                // A "source" head opens that source's article list. Any other head type opens a
                // user profile by head id.
                if ("source".equals(detail.getHead().getType())) {
                    startToAuthorArticleActivity(detail.getHead());
                } else {
                    Intent userIntent = new Intent(context, OtherUserInfoActivity.class);
                    String id = detail.getHead().getId();
                    userIntent.putExtra("userId", id);
                    startActivity(userIntent);
                }

                break;
            case R.id.categoryName:
                // The category label only gets this listener in updateUI, so detail is already set
                // when this runs.
                Intent i = new Intent(NewsDetailActivity.this, ChildTypeActivity.class);
                i.putExtra("id", detail.getCategory_id());
                i.putExtra("title", detail.getCategory_name());
                NewsDetailActivity.this.startActivity(i);

                break;
            case R.id.newsdetail_reward:    //打赏文章
                // Tipping needs a logged-in user. Without one, the login screen opens instead and
                // nothing is sent.
                User user = MyApplication.getInstance().getLoginUser();
                if (user != null) {
                    new GiveScoreDialog(context, GiveScoreDialog.TYPE_ARTICLE, newsId).show();
                } else {
                    startActivity(new Intent(context, LoginActivity.class));
                }


                break;

            case R.id.newsdetail_collection://收藏文章
                // Collecting only needs newsId, so it works even before the detail arrives.
                CollectUtil.collect(context, newsId, 1, 1);
                break;
            case R.id.fromLayout:
                // fromLayout gets its listener only when the head has an id. Unlike authorLayout,
                // it always opens the author article list, whatever the head type.
                if (detail == null || detail.getHead() == null) {
                    return;
                }
                NewsDetail.Head head = detail.getHead();
                startToAuthorArticleActivity(head);
                break;

            case R.id.sourceWebTxt:
                // Opens the original source page in its own screen, only when the detail has a
                // non-empty URL.
                if (detail == null || TextUtils.isEmpty(detail.getUrl())) {
                    return;
                }
                Intent sourceIntent = new Intent(context, SourceWebActivity.class);
                sourceIntent.putExtra("url", detail.getUrl());
                startActivity(sourceIntent);
                break;

            default:
                break;
        }

    }


    /**
     * Copies the head's id, name, description and icon into an OtherArticle. It passes that object
     * and the head type to AuthorArticleActivity under the keys "author article" and "type".
     */
    private void startToAuthorArticleActivity(NewsDetail.Head head) {
        OtherArticle article = new OtherArticle();
        article.setId(head.getId());
        article.setName(head.getName());
        article.setDescription(head.getDescription());
        article.setFiles(head.getIcon());
        Intent authorArticleIntent = new Intent(context, AuthorArticleActivity.class);
        authorArticleIntent.putExtra("type", head.getType());
        authorArticleIntent.putExtra("author article", article);
        startActivity(authorArticleIntent);
    }

    /**
     * Sends article_id, plus the token when a user is logged in. The reply goes to
     * NewsDetailHandler, which either fills the screen or shows the failure view. It runs at start
     * and on each retry tap.
     */
    private void loadData() {
        HashMap<String, String> requestMap = new HashMap<>();
        requestMap.put("article_id", newsId);
        User user = MyApplication.getInstance().getLoginUser();
        if (user != null) {
            requestMap.put("token", user.getToken());
        }
        HttpUtil.post(context, "https://www.newsapp.example/api5/article/articleDetail", requestMap, new NewsDetailHandler());
    }

    /**
     * Called only after a successful parse, with detail non-null. It fills the static views, then
     * chains the loaders for body, comments, related news and ad.
     */
    public void updateUI() {
        setKeywords();
        desc.setText(detail.getDescription());
        categoryName.setText(detail.getCategory_name());
        categoryName.setOnClickListener(this);
        from.setVisibility(null == detail.getUrl() ? View.GONE : View.VISIBLE);
        // The authorization notice needs a "source" head with shouquan equal to 1. Otherwise both
        // notice views are hidden.
        if (detail.getHead() != null && "source".equals(detail.getHead().getType()) && detail.getHead().getShouquan() == 1) {
            from_decs.setText("本内容由" + detail.getHead().getName() + "授权于每日资讯，如有任何合作意向和疑问，请直接与每日资讯或内容提供方联系");
        } else {
            findViewById(R.id.from_decs1).setVisibility(View.GONE);
            from_decs.setVisibility(View.GONE);
        }

        count.setText(detail.getClick()); //浏览量
        timeTxt.setText(detail.getTime()); //发表时间

        String shortT = detail.getShortTitle();
        // A null short title removes its view. An empty string keeps the view, blank.
        if (shortT != null) {
            ((TextView) findViewById(R.id.shortTitle)).setText(shortT);
        } else {
            findViewById(R.id.shortTitle).setVisibility(View.GONE);
        }

        titleTxt.setText(detail.getTitle()); //标题
        authorTxt.setText(detail.getAuthor()); //作者
        // For a "writer" head, the author name line is hidden.
        if (detail.getHead() != null && "writer".equals(detail.getHead().getType())) {
            authorTxt.setVisibility(View.GONE); //作者
        }
        int corner = (int) (25 * getResources().getDisplayMetrics().density / 2);
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true);

        builder.displayer(new RoundedBitmapDisplayer(corner));
        options = builder.build();
        // options must be assigned here, because loadFeatureImage and loadAd read this field.
        options = CommonUtil.getImageBuilder().build();
        loadFeatureImage();
        if (TextUtils.isEmpty(detail.getUrl())) {
            sourceWebTxt.setVisibility(View.GONE);
        }
        ImageLoader.getInstance().displayImage(detail.getBigThumb(), image, options);

        NewsDetail.Head head = detail.getHead();
        // The author block shows only when the head has a non-empty id. Its listener is also
        // registered only in that case.
        if (head == null || TextUtils.isEmpty(head.getId())) {
            fromLayout.setVisibility(View.GONE);
        } else {
            fromLayout.setVisibility(View.VISIBLE);
            fromLayout.setOnClickListener(this);
            // A corner radius of half the avatar's current width rounds the image into a circle.
            DisplayImageOptions avatarOption = CommonUtil.getRoundedImageBuilder(avatar.getWidth() / 2).build();
            ImageLoader.getInstance().displayImage(head.getIcon(), avatar, avatarOption);
            // 如果名称为空就用“暂无”替代
            nameTxt.setText(TextUtils.isEmpty(head.getName()) ? "暂无" : head.getName());
            String description = head.getDescription();
            TextView descriptionTxt = (TextView) findViewById(R.id.descriptionTxt);
            // An empty description leaves descriptionTxt with whatever text the layout gives it.
            if (!TextUtils.isEmpty(description)) {
                descriptionTxt.setText(description);
            }
        }
        int commets = detail.getCommets(); //评论数
        // Zero counts hide their badge. For example, 0 comments hides commentNumTxt, and 12 shows
        // "12".
        commentNumTxt.setVisibility(commets == 0 ? View.GONE : View.VISIBLE);
        commentNumTxt.setText(commets + "");
        int good = detail.getGood(); //赞数
        praiseNumTxt.setVisibility(good == 0 ? View.GONE : View.VISIBLE);
        praiseNumTxt.setText(good + "");
        // The vote layout receives the detail and the loading overlay.
        newsdetail_theme_linearlayout.updataUiThread(detail, loadingLayout);
        loadWebData();
        loadComments();
        loadRelativeNews();
        loadAd();
    }

    /**
     * Shows the column banner only when the article belongs to a column (non-empty zhuanlan_id).
     * Its height is a third of the screen width minus 20 dp. For example, 1080 px at density 3
     * gives (1080 - 60) / 3 = 340 px. Tapping it opens the column by id.
     */
    private void loadFeatureImage() {
        ImageView featureImg = (ImageView) findViewById(R.id.featureImg);
        String zhuanlan_id = detail.getZhuanlan_id();
        if (!TextUtils.isEmpty(zhuanlan_id)) {
            ViewGroup.LayoutParams params = featureImg.getLayoutParams();
            DisplayMetrics display = getResources().getDisplayMetrics();
            params.height = (int) ((display.widthPixels - 20 * display.density) / 3);
            featureImg.requestLayout();
            ImageLoader.getInstance().displayImage(detail.getZhuanlan_click_file(), featureImg, options);
            featureImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ColumnDetailActivity.class);
                    intent.putExtra("id", detail.getZhuanlan_id());
                    context.startActivity(intent);
                }
            });
        } else {
            featureImg.setVisibility(View.GONE);
        }
    }

    private void loadAd() {
        // Captured as final so the click listener below can read the ad's fields.
        final NewsDetail.Ad ad = detail.getAd();
        if (ad != null && !TextUtils.isEmpty(ad.getAdImg())) {

            float density = getResources().getDisplayMetrics().density;
            //广告图片的宽度
            int newWidth = (int) (screemWidth - 10 * density * 2);
            //按照高宽比4.7:1.0的比例拉伸
            int newHeight = (int) (newWidth / 4.7);
            // Example: at 1080 px width and density 3, the width is 1080 - 60 = 1020 px and the
            // height is 1020 / 4.7 = 217 px. Each margin is 30 px.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(newWidth, newHeight);
            params.leftMargin = (int) (10 * density);
            params.rightMargin = (int) (10 * density);
            params.bottomMargin = (int) (10 * density);
            adImage.setLayoutParams(params);
            ImageLoader.getInstance().displayImage(detail.getAd().getAdImg(), adImage, options);
            adImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The ad is wrapped in a News object so CommonUtil.adClick can handle it like
                    // a feed ad. The ad URL also fills the title.
                    News news = new News();
                    news.setAdIo(ad.getAdIo());
                    news.setTitle(ad.getAdUrl());
                    news.setAdUrl(ad.getAdUrl());
                    news.setBigThumb(ad.getAdImg());
                    CommonUtil.adClick(context, news);
                }
            });
        } else {
            // Without an ad image, the whole ad area is hidden, not just the image.
            findViewById(R.id.adLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the hot comments from the detail in a new adapter, which replaces the field the
     * comment dialog inserts into. A "see more" footer row is added when there are at least five
     * hot comments.
     */
    private void loadComments() {
        Comment[] comments = detail.getHotComment();
        adapter = new NewsDetailCommentAdapter(context, newsId, NewsDetailCommentAdapter.TYPE_ARTICLE);
        if (comments != null && comments.length != 0) {
            sofaBtn.setVisibility(View.GONE);
            adapter.addAll(comments);
            int h = (int) (48 * getResources().getDisplayMetrics().density);
            TextView textView = new TextView(context);
            textView.setText("查看更多评论");
            textView.setTextSize(16);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundResource(R.drawable.item_news_normal_type_sel);
            textView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, h));
            textView.setTextColor(0xff707070);
            // The footer-count check stops a second footer from being added if this runs again for
            // the same list.
            if (commentListView.getFooterViewsCount() == 0 && comments.length >= 5) {
                commentListView.addFooterView(textView);

            }
        } else {
            sofaBtn.setVisibility(View.VISIBLE);
        }

        commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer, when present, is the last row counted by getCount. Tapping it opens
                // the full comment list with the head type.
                if (position == commentListView.getCount() - 1 && detail.getHead() != null) {// 当点击"查看更多"，时跳转到评论界面
                    Intent intent = new Intent(context, CommentActivity.class);
                    intent.putExtra("article_id", newsId);
                    intent.putExtra("article_from", detail.getHead().getType());
                    startActivity(intent);
                }
            }
        });


        // The adapter is set after addFooterView, because older ListView versions accept footers
        // only before setAdapter.
        commentListView.setAdapter(adapter);

    }

    /**
     * Inflates one row per related item with its title and thumbnail. Items of type "ad" show a
     * label. Each tap goes to CommonUtil.BigItemClick. With no items, the whole related section
     * title is hidden.
     */
    private void loadRelativeNews() {
        LinearLayout relatedNews = (LinearLayout) findViewById(R.id.relatedNews);
        News[] relativeNews = detail.getRelativeNews();

        // This local options shadows the field, so related thumbnails always use the plain builder
        // from CommonUtil.
        DisplayImageOptions options = CommonUtil.getImageBuilder().build();
        LayoutInflater inflater = LayoutInflater.from(context);
        if (relativeNews != null && relativeNews.length != 0) {

            final int size = relativeNews.length;
            for (int i = 0; i < size; i++) {
                View layout = inflater.inflate(R.layout.item_relative_news, null);
                TextView title = (TextView) layout.findViewById(R.id.titleTxt);
                final News news = relativeNews[i];
                title.setText(news.getTitle());
                ImageView image = (ImageView) layout.findViewById(R.id.image);
                ImageLoader.getInstance().displayImage(news.getThumb(), image, options);
                if ("ad".equals(news.getType())) {
                    layout.findViewById(R.id.laberTxt).setVisibility(View.VISIBLE);
                }
                relatedNews.addView(layout);

                layout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtil.BigItemClick(context, news);
                    }
                });
            }
        } else {
            findViewById(R.id.relatedTitleLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Adds one clickable text view per keyword to keyLayout, with 5 dp of side padding (10 px at
     * density 2). A tap reads the shown text, trimmed, as the tag name for the tag list screen.
     */
    private void setKeywords() {
        String[] keywords = detail.getKeywords();
        int px = (int) (5 * getResources().getDisplayMetrics().density);
        for (String keyword : keywords) {
            final TextView textView = new TextView(context);
            textView.setTextSize(14);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(px, 0, px, 0);
            textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            textView.setTextColor(getResources().getColor(R.color.style_base));
            textView.setText(keyword);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView tv = (TextView) v;
                    String tagName = tv.getText().toString().trim();
                    Intent intent = new Intent(context, TagDetailListActivity.class);
                    intent.putExtra("tagName", tagName);
                    startActivity(intent);
                }
            });
            keyLayout.addView(textView);
        }
    }

    /**
     * Wraps the article HTML in a fixed head and foot. The head's CSS puts fontSize in as the body
     * pixel size and caps media width. The foot loads two asset scripts, which call back through
     * the "listener" bridge. With a null base URL, the page loads from the string itself.
     */
    private void loadWebData() {
        String header = "<html><head></head><style>img{max-width:100%;margin-bottom:10px;} body{line-height:1.5; color:#333333;font-size:" + fontSize + "px;}video {max-width: 100%;max-height: 240px;}iframe {max-width: 100%;max-height: 240px;}em{font-style: normal;color: #999999;margin-top:5px;font-size: 12px;}blockquote{padding: 0px 0 0px 10px; margin: 0; font-size: 14px; border-left: 3px solid #929292;color: #787878;}h3{font-size: 18px;line-height: 1.4;margin-bottom: 15px;padding-left: 10px;border-left: 5px solid #b4161d;}</style><body bgcolor=\"#ffffff\">";
        String footer = "<script src=\"file:///android_asset/web/echo.js\"></script><script src=\"file:///android_asset/web/zepto.picLazyLoad.min.js\"></script></body></html>";
        String contents = detail.getContents();
        if (!TextUtils.isEmpty(contents)) {
            String htmlData = header + contents + footer;
            webView.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);
        } else {
            // An empty body hides the WebView, so only the header and comments show.
            webView.setVisibility(View.GONE);
        }
    }

    /**
     * Guards against sending a second like request while one is pending. It resets on failure or
     * rejection, but stays true after success, so each screen instance likes at most once.
     */
    boolean isPraise = false;
    public void praiseNews() {

        if (!isPraise) {
            isPraise = true;
            HashMap<String, Object> requestMap = new HashMap<>();
            requestMap.put("id", newsId);
            requestMap.put("type", 1);
            User user = MyApplication.getInstance().getLoginUser();
            if (user != null) {
                requestMap.put("token", user.getToken());
            }
            HttpUtil.post(context, "https://www.newsapp.example/api5/article/zan", requestMap, new PraiseHandler());
        }
    }

    /**
     * While fullscreen video is up, back only leaves the video. Otherwise the page is replaced
     * with a blank page, the splash screen is launched if MainActivity.hasStart is false, pending
     * messages are dropped, and the activity finishes.
     */
    @Override
    public void onBack(View view) {
        if (videoViewShow && chromeClient != null) {
            chromeClient.onHideCustomView();
        } else {
            if (webView != null) {
                webView.loadUrl("about:blank");
            }
            if (!MainActivity.hasStart) {
                startActivity(new Intent(context, SplashActivity.class));
            }
            // Dropping queued messages stops a pending MSG_SHOW from reaching this closing
            // screen's views.
            handler.removeCallbacksAndMessages(null);

            finish();
        }
    }

    // 点赞
    private class PraiseHandler extends HttpResponseHandler {
        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject object = new JSONObject(content);
            int status = object.optInt("status");
            String data = object.optString("data");
            switch (status) {
                case Common.SUCCESS:
                    Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
                    praiseBtn_img.setBackgroundResource(R.drawable.newsdetail_praise_pressed);
                    detail.setGood(detail.getGood() + 1);
                    praiseNumTxt.setVisibility(View.VISIBLE);
                    praiseNumTxt.setText(detail.getGood() + "");
                    break;
                default:
                    isPraise = false;
                    // On any other status, the server's data text, when present, is shown as the
                    // reason.
                    if (!TextUtils.isEmpty(data)) {
                        showToast(data);
                    }
                    break;
            }
        }

        @Override
        public void onFailure(Throwable error) {
            isPraise = false;
            // The generic failure toast appears only if HttpUtil has not already shown one for
            // this error.
            if (!HttpUtil.hasShowErrorToast(error)) {
                Toast.makeText(context, "点赞失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The hardware back key follows the same video-first logic as the on-screen back action.
        onBack(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class NewsDetailHandler extends HttpResponseHandler {
        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject object = new JSONObject(content);
            int status = object.optInt("status");
            String data = object.optString("data");
            switch (status) {
                case Common.SUCCESS:
                    detail = JsonUtil.toBean(data, new TypeToken<NewsDetail>() {
                    });
                    updateUI();
                    handler.sendEmptyMessageDelayed(MSG_SHOW, 500);
                    break;
                default:
                    // A non-success reply is read as a JSON object, and its msg field is shown
                    // when present.
                    JSONObject json = new JSONObject(data);
                    String errMsg = json.optString("msg");
                    if (!TextUtils.isEmpty(errMsg)) {
                        Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show();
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
         * Swaps the loading overlay for the failure view and makes that view clickable, so a tap
         * reaches the retry case in onClick.
         */
        private void loadFailed() {
            loadingLayout.setVisibility(View.GONE);
            loadFailLayout.setVisibility(View.VISIBLE);
            loadFailLayout.setOnClickListener(NewsDetailActivity.this);
            loadNullLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void change(int offset) {
        if (offset > 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
            params.height = imageViewHeight + offset;
            image.setLayoutParams(params);
        } else if (offset < 0) {
            //滑动时的动画
            image_rl.setY((int) (-offset * 0.7));
        } else {

            image_rl.setY(0);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
            params.height = imageViewHeight;
            image.setLayoutParams(params);
        }
    }

    /**
     * Handles fullscreen video by taking containerLayout out of baseLayout and putting the player
     * view in its place.
     */
    public class MyChromeClient extends WebChromeClient {

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // While a custom view is already showing, a new request is declined by calling its
            // callback at once.
            if (myView != null) {
                callback.onCustomViewHidden();
            } else {
                // Forces landscape and fullscreen before the swap. onHideCustomView sets portrait
                // and clears the flag.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                baseLayout.removeView(containerLayout);
                baseLayout.addView(view);
                myView = view;
                myCallBack = callback;
                videoViewShow = true;
            }
        }

        @Override
        public void onHideCustomView() {
            // Reverses onShowCustomView and then notifies the WebView through the saved callback.
            // When nothing is showing, it does nothing.
            if (myView != null) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                baseLayout.removeView(myView);
                myView = null;
                baseLayout.addView(containerLayout);
                myCallBack.onCustomViewHidden();
                videoViewShow = false;
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Console messages from the page are handled by the default WebChromeClient
            // implementation.
            return super.onConsoleMessage(consoleMessage);
        }
    }

    public class MyWebviewCient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // SSL errors are left to CommonUtil, which receives the handler that decides whether
            // the load continues.
            CommonUtil.onReceivedSslError(NewsDetailActivity.this.context, view, handler, error);
        }
    }

    public class JavascriptInterface {
        //图片点击事件
        @android.webkit.JavascriptInterface
        public void showImage(String[] imgs, String src) {
            // Keeps the last index whose URL equals src, and falls back to 0 when none matches.
            // For example, imgs [a, b, c] with src b opens at 1.
            int position = 0;
            for (int i = 0; i < imgs.length; i++) {
                if (imgs[i].equals(src)) {
                    position = i;
                }
            }
            Intent intent = new Intent(context, ImageShowActivity.class);
            intent.putExtra("imageURL", imgs);
            intent.putExtra("position", position);
            startActivity(intent);
        }

        //是否使用流量加载图片
        @android.webkit.JavascriptInterface
        public boolean noWifi() {
            // The flow_state preference off means images always load (false). With it on, the
            // result is the Wi-Fi snapshot taken in onCreate.
            if (!flowState) {
                return false;
            }
            return noWifi;
        }
    }

    /**
     * Starts true and is overwritten in onCreate before the page can query it.
     */
    private boolean noWifi = true;

    /**
     * Read from preferences in initData.
     */
    private boolean flowState;

    public boolean isWifiDisconnected() {
        // Returns true whenever the Wi-Fi network info reports not connected, even if another
        // network is active.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return !wifiNetworkInfo.isConnected();
    }

    /**
     * Created with the activity, so it posts to the main thread that builds the activity. MSG_SHOW
     * reveals the loaded content by hiding all three overlays.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_SHOW:
                    loadingLayout.setVisibility(View.GONE);
                    loadFailLayout.setVisibility(View.GONE);
                    loadNullLayout.setVisibility(View.GONE);
                    break;
                case MSG_DESTROY:
                    if (webView != null) {
                        webView.loadUrl("about:blank");
                    }
                    if (!MainActivity.hasStart) {
                        startActivity(new Intent(context, SplashActivity.class));
                    }
                    handler.removeCallbacksAndMessages(null);
                    break;
                default:
                    break;
            }
        }
    };
}
