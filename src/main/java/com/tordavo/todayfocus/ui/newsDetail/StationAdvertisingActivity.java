/*
 * Shows an advertisement page in a WebView with back and "more" buttons. onCreate takes a News
 * from the NEWS extra and closes the screen if the extra is missing or of another type. initView
 * loads the ad URL with the login token added as a query parameter. The "more" button opens a
 * StationAdvertisingDialog, and its positions 0, 1 and 2 reload the page, share it, or open it in
 * the system browser.
 */
package com.tordavo.todayfocus.ui.newsDetail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.News;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.view.ShareDialog;

import java.io.Serializable;

public class StationAdvertisingActivity extends BaseActivity implements
		View.OnClickListener {
	public static final String NEWS = "news";
	private ImageView backImageView;
	private ImageView moreImageView;
	private WebView webView;
	private TextView titleTxt;
	private String adUrl;
	private String title;
    private String bigThumb;
	/**
	 * The query suffix that carries the login token. It stays empty when no user is logged in, so
	 * the plain URL loads, and it is kept in a field so a reload sends the same suffix.
	 */
	String token = "";
	private StationAdvertisingDialog stationAdvertisingDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stationadvertising);
        Serializable serializableExtra = getIntent().getSerializableExtra(NEWS);
        // The instanceof check also rejects a missing extra, since null fails it, so the views are
        // only set up when a News is present.
        if(serializableExtra instanceof News) {
            News news = (News) serializableExtra;
            title = news.getTitle();
            adUrl = news.getAdUrl();
            bigThumb = news.getBigThumb();
            initView();
        }else{
            finish();
        }
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initView() {
		titleTxt = (TextView) findViewById(R.id.stationadvertising_title);
		titleTxt.setText(title);

		backImageView = (ImageView) findViewById(R.id.stationadvertising_back);
		backImageView.setOnClickListener(this);
		// 更多
		moreImageView = (ImageView) findViewById(R.id.stationadvertising_more);
		moreImageView.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.stationadvertising_wbcontent);

		MyApplication mApp = MyApplication.getInstance();
		User user = mApp.getLoginUser();

		if(user != null){
			// If the URL already has a query string the token is added with "&", otherwise it
			// starts the query with "?".
			if(adUrl.contains("?")){
				token = "&token=" + user.getToken();
			}else{
				token = "?token=" + user.getToken();
			}

		}
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {  
                view.loadUrl(url);  
                return true;  
            } 
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// SSL certificate errors are passed to the shared CommonUtil handler.
				CommonUtil.onReceivedSslError(context, view, handler, error);
			}
		});
		webView.loadUrl(adUrl + token);
		stationAdvertisingDialog = new StationAdvertisingDialog(this);
		// The dialog's position numbers match the order of its buttons; position 3 (cancel) has no
		// case here, so it only dismisses.
		stationAdvertisingDialog.setOnButtonClickListener(new StationAdvertisingDialog.OnButtonClickListener() {
			@Override
			public void onClick(int pos) {
				stationAdvertisingDialog.dismiss();
				switch (pos) {
					//屏幕刷新
					case 0:
						webView.loadUrl(adUrl + token);
						break;
					//分享
					case 1:
                        ShareDialog dialog = new ShareDialog(StationAdvertisingActivity.this);
						// Sharing and the browser use adUrl without the token suffix, so the login
						// token is not passed outside the WebView.
						dialog.setContent(title,"", bigThumb, null, adUrl);
						dialog.show();
						break;
					//系统浏览器打开
					case 2:
						Uri uri = Uri.parse(adUrl);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
						break;


				}
			}
		});

	}

	/**
	 * Handles the title bar: back closes the screen and "more" shows the option dialog built in
	 * initView.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.stationadvertising_back:
			finish();
			break;
		case R.id.stationadvertising_more:
			stationAdvertisingDialog.show();
			break;
		default:
			break;
		}
	}

}
