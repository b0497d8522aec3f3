/*
 * Sends a request to collect or uncollect an item and reports the outcome with a toast. The
 * four-argument collect sends the user to LoginActivity when nobody is logged in, and otherwise
 * forwards with no callback. The five-argument collect posts the login token, id, type and collect
 * flag, and FavorHandler then reports the reply.
 */
package com.tordavo.todayfocus.ui.newsDetail;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.LoginActivity;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 收藏工具类
 * 
 */
public class CollectUtil {

	public static void collect(Context context, String id, int type, int collect) {
		User user = MyApplication.getInstance().getLoginUser();
		if (user != null) {
			collect(context, id, type, collect, null);
		} else {
			context.startActivity(new Intent(context, LoginActivity.class));
		}
	}

	/**
	 * Expects a logged-in user, because getLoginUser() is dereferenced directly; the four-argument
	 * overload performs that check first.
	 */
	public static void collect(Context context, String id, int type, int collect, Callback callback) {
		String token = MyApplication.getInstance().getLoginUser().getToken();

		Map<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("token", token);
		requestMap.put("id", id);
		requestMap.put("type", type);
		requestMap.put("collect", collect);
		HttpUtil.post(context, "https://www.newsapp.example/api5/article/collect", requestMap, new FavorHandler(context, collect, callback));
	}

	/**
	 * Called only when the reply status is success, before the success toast is shown.
	 */
	public interface Callback {
		public void onSuccess();
	}

	/** 收藏请求处理类 */
	private static class FavorHandler extends HttpResponseHandler {
		private Context context;
		private String text;
		private Callback callback;

		public FavorHandler(Context context, int collect, Callback callback) {
			this.context = context;
			// A collect value of 1 is worded as collecting; any other value is worded as
			// cancelling.
			this.text = collect == 1 ? "收藏" : "取消收藏";
			this.callback = callback;
		}

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			int status = object.optInt("status");
			String data = object.optString("data");
			switch (status) {
			case Common.SUCCESS:
				if (callback != null) {
					callback.onSuccess();
				}
				Toast.makeText(context, text + "成功", Toast.LENGTH_SHORT).show();
				break;
			default:
				// On a non-success status the server's data string is shown only when it is
				// non-empty; otherwise nothing is reported.
				if (!TextUtils.isEmpty(data)) {
					Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// Skips the failure toast when HttpUtil has already shown one for this error, so the
			// user sees only one message.
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, text + "失败", Toast.LENGTH_LONG).show();
			}
		}
	}

}
