/*
 * Shows one about-us entry passed in as an About extra, with its title at once and its HTML body
 * in a WebView once a request for its id answers. The response also fills description and
 * shareImgUrl. The share button passes both to ShareDialog, together with a page address built
 * from the id. A missing or non-About extra closes the screen before any view is touched.
 */
package com.tordavo.todayfocus.ui.leftMenu;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.About;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.ShareDialog;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

public class AboutDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Extra key under which callers such as AboutActivity put the About to show.
	 */
	public static final String ABOUT = "about";
	private About about;
	private String description, shareImgUrl;
	private TextView titleTxt;
	private WebView webView1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_detail);
		setStateBarColor(getResources().getColor(R.color.style_base));
		Serializable serializable = getIntent().getSerializableExtra(ABOUT);
		// instanceof is also false for null, so a launch without the extra ends in finish().
		if (serializable instanceof About) {
			about = (About) serializable;
			initView();
			initData();
		} else {
			finish();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initView() {
		titleTxt = (TextView) findViewById(R.id.titleTxt);
		titleTxt.setText(about.getTitle());
		findViewById(R.id.shareBtn).setOnClickListener(this);
		webView1 = (WebView) findViewById(R.id.stationadvertising_wbcontent);
		WebSettings settings = webView1.getSettings();
		// The returned HTML may run scripts and use DOM storage in this view.
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		webView1.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				CommonUtil.onReceivedSslError(context, view, handler, error);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shareBtn:
			ShareDialog dialog = new ShareDialog(context);
			String url = String.format("http://m.newsapp.example/s/%s.html", about.getId());
			// description and shareImgUrl stay null until the detail response arrives, so a tap
			// before then passes null for both.
			dialog.setContent(about.getTitle(), description, shareImgUrl, null, url);
			dialog.show();
			break;

		default:
			break;
		}
	}

	String token = "";

	private void initData() {
		HashMap<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("id", about.getId());
		HttpUtil.post(context, "http://www.newsapp.example/api5/article/SinglePage", requestMap, new RefreshHandler());
	}

	private class RefreshHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			int status = object.optInt("status");
			String data = object.optString("data");
			switch (status) {
			case Common.SUCCESS:
				JSONObject jsonObject = new JSONObject(data);
				description = jsonObject.optString("description");
				String webContent = jsonObject.optString("content");
				shareImgUrl = jsonObject.optString("share_file");
				// The body is an HTML string rather than an address, loaded with no base URL and
				// no history URL.
				webView1.loadDataWithBaseURL(null, webContent, "text/html", "utf-8", null);
				break;

			default:
				// On a non-success status, any non-empty data text is shown as a toast.
				if (!TextUtils.isEmpty(data))
					showToast(data);
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			if (!HttpUtil.hasShowErrorToast(error)) {
			}
		}
	}

}
