/*
 * Shows a single page whose HTML comes from the server. onCreate attaches a WebViewClient, then
 * initData sends the request. RefreshHandler takes content out of the data object and renders it
 * in the WebView. A non-success reply with text in data shows that text as a toast, and onFailure
 * adds no handling of its own.
 */
package com.tordavo.todayfocus.ui.my;

import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class PublishNoticeActivity extends BaseActivity {
	private WebView webView1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_notice);
		initView();
		initData();
	}

	public void initView() {
		webView1 = (WebView) findViewById(R.id.webView1);
		webView1.setWebViewClient(new MyWebviewCient());
	}

	private void initData() {
		String url = "https://www.newsapp.example/api5/article/SinglePage";
		final HashMap<String, String> requestMap = new HashMap<String, String>();
		// The request carries no token and no parameters, only an empty map.
		HttpUtil.post(context, url, requestMap, new RefreshHandler());
	}

	private class RefreshHandler extends HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject jsonO = new JSONObject(content);
			int status = jsonO.optInt("status");
			String data = jsonO.optString("data");
			switch (status) {
			case Common.SUCCESS:
				/* 获取成功 */
				JSONObject dataO = new JSONObject(data);
				// content holds HTML markup to render, not an address.
				String html = dataO.optString("content");
				// With a null base URL the markup loads as about:blank, so relative links and
				// images in it have no host to resolve against.
				webView1.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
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
			}
		}
	}
	/**
	 * Certificate errors go whole to CommonUtil.onReceivedSslError, which gets the SslErrorHandler
	 * and so decides how the load continues.
	 */
	public class MyWebviewCient extends WebViewClient {
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			CommonUtil.onReceivedSslError(context, view, handler, error);
		}
	}
}
