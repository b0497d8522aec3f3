/*
 * Runs a third-party sign-in through ShareSDK and hands the result to an OnLoginListener on the
 * thread that built this object. authorize registers this object as the platform's action listener
 * and asks for the user's profile. The SDK then calls onComplete, onError or onCancel, which
 * forward only user-info results to the handler as messages. handleMessage shows a toast, or
 * passes the platform name and result map to the listener. show only initializes ShareSDK.
 */
package com.tordavo.todayfocus.util.thirdLogin;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.util.L;

import java.util.HashMap;

public class ThirdLogin implements Handler.Callback, PlatformActionListener {
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR = 3;
	private static final int MSG_AUTH_COMPLETE = 4;

	private OnLoginListener signupListener;
	private Handler handler;
	private Context context;

	public ThirdLogin(Context context) {
		this.context = context;
		// The handler uses this object as its callback and the constructing thread's Looper, so
		// SDK callbacks that arrive on other threads are handled on that thread; the constructing
		// thread must therefore have a Looper.
		handler = new Handler(this);
	}

	// 设置授权注册的回调监听
	public void setOnLoginListener(OnLoginListener l) {
		signupListener = l;
	}

	public void authorize(Platform plat) {

		if (plat == null) {
			return;
		}

		plat.setPlatformActionListener(this);
		plat.SSOSetting(false);
		// Requests the authorized user's profile; its outcome comes back through the callbacks
		// below with action ACTION_USER_INFOR.
		plat.showUser(null);
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = MSG_AUTH_COMPLETE;
			// Packs the name first and the map second, the order handleMessage reads them back by
			// index.
			msg.obj = new Object[] {
					platform.getName(),res
			};

			handler.sendMessage(msg);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_ERROR);
		}
		t.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_CANCEL);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_AUTH_CANCEL: { // 取消授权
			Toast.makeText(context, R.string.auth_cancel, Toast.LENGTH_SHORT)
					.show();
		}
			break;
		case MSG_AUTH_ERROR: { // 授权失败
			Toast.makeText(context, R.string.auth_error, Toast.LENGTH_SHORT)
					.show();
		}
			break;
		case MSG_AUTH_COMPLETE: { // 授权成功

			Object[] objs = (Object[]) msg.obj;
			for (Object object : objs) {
				L.i(object.toString());
			}
			String platform = (String) objs[0];
			HashMap<String, Object> res = (HashMap<String, Object>) objs[1];

			if (signupListener != null
					&& signupListener.onSignin(platform, res)) {
			}
		}
			break;
		default:
			break;
		}
		// Returning false lets Handler.handleMessage run as well, and that method does nothing for
		// a plain Handler.
		return false;
	}

	public void show(Context context) {
		initSDK(context);
	}

	private void initSDK(Context context) {
		ShareSDK.initSDK(context);
	}

}
