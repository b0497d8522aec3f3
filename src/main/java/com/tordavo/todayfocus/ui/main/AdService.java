/*
 * Fetches the splash ad and warms the image cache for it, then stops. The service is started, not
 * bound. onCreate posts the ad request, and AdHandler stores the returned "data" JSON in
 * preferences under "ad". It then parses that JSON into a SplashAd and preloads the ad's big
 * thumbnail through xUtils. The service stops itself only from the image-load callback, so it
 * keeps running until that preload finishes.
 */
package com.tordavo.todayfocus.ui.main;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.SplashAd;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class AdService extends Service {

	/**
	 * Returning null means no client can bind, so the service runs only through startService.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		loadAdData();
	}

	private void loadAdData() {

		// The request carries no parameters, so the map stays empty.
		HashMap<String, Object> map = new HashMap<String, Object>();
		HttpUtil.post(this, "http://www.newsportal.example/api5/ad/startad", map, new AdHandler());

	}

	private class AdHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String response) throws Exception {
			JSONObject json = new JSONObject(response);
			int status = json.optInt("status");
			String data = json.optString("data");
			switch (status) {
			case Common.SUCCESS:// 请求成功
				// The raw JSON string is saved before it is parsed, so the stored copy does not
				// depend on the SplashAd mapping.
				MyApplication.getInstance().getPreferencesConfig().setString("ad", data);
				SplashAd ad = JsonUtil.toBean(data, SplashAd.class);
				// 预加载
				x.image().loadFile(ad.getBigThumb(), new ImageOptions.Builder().build(), new Callback.CacheCallback<File>() {

					@Override
					public void onCancelled(Callback.CancelledException arg0) {
					}

					@Override
					public void onError(Throwable arg0, boolean arg1) {
					}

					// This stops the service once the preload attempt has ended, whether the image
					// loaded or not.
					@Override
					public void onFinished() {
						stopSelf();
					}

					@Override
					public void onSuccess(File arg0) {
					}

					@Override
					public boolean onCache(File arg0) {
						return false;
					}
				});
				break;
			default:
				break;
			}
		}
	}

}
