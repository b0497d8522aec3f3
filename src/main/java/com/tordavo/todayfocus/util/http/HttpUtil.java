/*
 * Sends GET and POST requests through the xUtils HttpUtils client and adapts its callbacks to the
 * app's HttpResponseHandler. Every public get and post overload funnels into request. request
 * turns the parameter map into RequestParams and wraps the caller's handler in
 * MyHttpResponseHandler. That wrapper can show a loading dialog while the request runs, checks
 * each non-empty reply for the session-expiry status before handing it on, and routes parse and
 * transport errors to onFailure. hasShowErrorToast lets callers skip their own toast when
 * onFailure has already shown one for the same two network errors.
 */
package com.tordavo.todayfocus.util.http;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.ui.LoginActivity;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.L;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.Map;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

/**
 * 网络请求调用
 */
public class HttpUtil {


    /**
     * With no hint text, no loading dialog is shown.
     */
    public static HttpHandler<String> post(Context context, String url, Map<String, ?> requestMap, HttpResponseHandler handler) {
        return post(context, url, requestMap, handler, null);
    }

    public static HttpHandler<String> post(Context context, String url, Map<String, ?> requestMap, HttpResponseHandler handler, String hintContent) {
        return request(context, HttpRequest.HttpMethod.POST, url, requestMap, handler, hintContent);

    }

    /**
     * A null map sends no parameters and no hint dialog appears.
     */
    public static HttpHandler<String> get(Context context, String url, HttpResponseHandler handler) {
        return get(context, url, null, handler, null);
    }

    public static HttpHandler<String> get(Context context, String url, Map<String, ?> requestMap, HttpResponseHandler handler) {
        return get(context, url, requestMap, handler, null);
    }

    public static HttpHandler<String> get(Context context, String url, Map<String, ?> requestMap, HttpResponseHandler handler, String hintContent) {
        return request(context, HttpRequest.HttpMethod.GET, url, requestMap, handler, hintContent);
    }


    @SuppressWarnings("unchecked")
    private static HttpHandler<String> request(Context context, HttpRequest.HttpMethod method, String url, Map<String, ?> requestMap, HttpResponseHandler handler, String hintContent) {
        HttpUtils http = new HttpUtils();
        // sHttpCache is static, so disabling the cache for this method applies to every HttpUtils
        // instance, not only the one created above.
        HttpUtils.sHttpCache.setEnabled(method, false);
        // httpUrl is built only for the L.e call at the end; the request itself goes to the bare
        // url with params. For url "u" and map {a=1, b=2} it ends as "u?a=1&b=2&", in map
        // iteration order.
        String httpUrl = url + "?";
        RequestParams params = new RequestParams();
        HttpHandler<String> httpHandler;
        if (requestMap != null && requestMap.size() != 0) {
            Set<String> set = requestMap.keySet();
            for (Iterator it = set.iterator(); it.hasNext(); ) {
                String key = (String) it.next();
                Object value = requestMap.get(key);
                // Null values are skipped, both from the params and from httpUrl.
                if (value != null) {
                    // File values become body parts whatever the method, so a GET given a File
                    // still carries a body part.
                    if (value instanceof File) {
                        File file = (File) value;
                        params.addBodyParameter(key, file);
                    } else {
                        // Other values are stringified and go into the query string for GET and
                        // into the body for POST.
                        if (method == HttpRequest.HttpMethod.GET) {
                            params.addQueryStringParameter(key, value.toString());
                        } else {
                            params.addBodyParameter(key, value.toString());
                        }
                    }

                    httpUrl += key + "=" + value.toString() + "&";
                }
            }


        }
        // A null or empty map uses the send overload without params. A map whose values are all
        // null still takes the params branch, with an empty RequestParams.
        if (requestMap != null && requestMap.size() != 0) {
            httpHandler = http.send(method, url, params, new MyHttpResponseHandler(context, hintContent, handler));
        } else {
            httpHandler = http.send(method, url, new MyHttpResponseHandler(context, hintContent, handler));

        }
        L.e("url:" + httpUrl);
        return httpHandler;
    }

    /**
     * Adapts xUtils' RequestCallBack<String> to HttpResponseHandler; one instance serves one
     * request and owns its optional loading dialog.
     */
    private static class MyHttpResponseHandler extends RequestCallBack<String> {

        Dialog hintDialog;
        HttpResponseHandler handler;
        private Context context;

        public MyHttpResponseHandler(Context context, String hintContent, HttpResponseHandler handler) {

            super();
            this.context = context;

            this.handler = handler;
            // The dialog appears during construction, before send is called, and is dismissed by
            // whichever of onSuccess or onFailure runs.
            if (hintContent != null) {
                hintDialog = new LoadingDialog(context, hintContent);
                hintDialog.show();
            }
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {

            // Dismissing first closes the dialog on every success path, including the empty-body
            // and exception branches below.
            if (hintDialog != null) {
                hintDialog.dismiss();
            }
            String content = responseInfo.result;

            // An empty body or the literal text "null" is treated as a failure and never reaches
            // the caller's onSuccess.
            if (!TextUtils.isEmpty(content) && !content.equals("null")) {
                try {
                    JSONObject object = new JSONObject(content);
                    int status = object.optInt("status");
                    // On the session-expiry status the stored user is cleared and the login screen
                    // is started. FLAG_ACTIVITY_NEW_TASK is required when context is not an
                    // Activity.
                    if (status == Common.LOGOUT) {//登录过期
                        Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT).show();
                        MyApplication.getInstance().setUser(null);
                        context.startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                    // The caller's onSuccess still runs after a session-expiry redirect, so
                    // handlers see that status too.
                    handler.onSuccess(content);
                } catch (Exception e) {
                    // This catches both JSON parse errors and anything thrown by the caller's
                    // onSuccess, so an exception inside the handler ends up in its own onFailure.
                    Log.e("tag", e.getMessage(), e);
                    handler.onFailure(e);
                }
            } else {
                String errorMsg = "response content is null";
                Log.e("tag", errorMsg);
                handler.onFailure(new Exception(errorMsg));
            }

        }

        @Override
        public void onFailure(HttpException error, String msg) {

            String toastContent = null;
            // Only these two exception names, searched for in the message text, produce a toast;
            // other failures are left to the caller's onFailure.
            if (msg.contains("UnknownHostException")) {
                toastContent = "请检查您的网络是否正常";
            } else if (msg.contains("SocketTimeoutException")) {
                toastContent = "网络连接超时，请稍后再试";
            }
            if (toastContent != null) {
                Toast.makeText(context, toastContent, Toast.LENGTH_LONG).show();
            }
            if (hintDialog != null) {
                hintDialog.dismiss();
            }
            Log.e("tag", "msg:" + msg);
            handler.onFailure(error);
        }
    }

    /**
     * 是否已经对异常进行Toast提示（防止多次提示）
     */
    public static boolean hasShowErrorToast(Throwable error) {

        // Looks for the same two exception names that MyHttpResponseHandler.onFailure toasts on; a
        // null message returns false.
        String msg = error.getMessage();

        if (msg != null
                && (msg.contains("UnknownHostException") || msg
                .contains("SocketTimeoutException"))) {
            return true;
        }
        return false;
    }
}
