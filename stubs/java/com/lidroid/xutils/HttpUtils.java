// Stand-in for xUtils 2's HttpUtils: sends requests and downloads through the served xUtils 3 (x.http()), which
// runs them on its own threads and calls back on the main looper. Failures reach RequestCallBack.onFailure as an
// HttpException whose message names the network cause (UnknownHostException, SocketTimeoutException).
package com.lidroid.xutils;

import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.xutils.common.Callback;
import org.xutils.x;

import java.io.File;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.EnumSet;

public class HttpUtils {

    /** Which methods may be answered from a cache. xUtils 3 caches nothing for a plain callback, so no answer is ever cached. */
    public static final HttpCache sHttpCache = new HttpCache();

    public static class HttpCache {
        private final EnumSet<HttpRequest.HttpMethod> enabled = EnumSet.of(HttpRequest.HttpMethod.GET);

        public synchronized void setEnabled(HttpRequest.HttpMethod method, boolean enable) {
            if (enable) {
                enabled.add(method);
            } else {
                enabled.remove(method);
            }
        }
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        return send(method, url, new RequestParams(), callBack);
    }

    /** GET sends the parameters in the url, POST as form fields (multipart when a File is among them). Only String results are sent this way. */
    @SuppressWarnings("unchecked")
    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        return new HttpHandler<T>(x.http().request(method.toX(), params.toX(url),
                new StringBridge((RequestCallBack<String>) callBack)));
    }

    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callBack) {
        org.xutils.http.RequestParams params = new org.xutils.http.RequestParams(url);
        params.setSaveFilePath(target);
        params.setAutoResume(autoResume);
        params.setAutoRename(autoRename);
        return new HttpHandler<File>(x.http().get(params, new FileBridge(callBack)));
    }

    /** xUtils 3 reads the result type from the callback's class, so each result type has its own subclass. */
    private static class StringBridge extends Bridge<String> {
        StringBridge(RequestCallBack<String> callBack) {
            super(callBack);
        }
    }

    private static class FileBridge extends Bridge<File> {
        FileBridge(RequestCallBack<File> callBack) {
            super(callBack);
        }
    }

    private abstract static class Bridge<T> implements Callback.ProgressCallback<T> {
        private final RequestCallBack<T> callBack;

        Bridge(RequestCallBack<T> callBack) {
            this.callBack = callBack;
        }

        @Override
        public void onSuccess(T result) {
            callBack.onSuccess(new ResponseInfo<T>(result));
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            if (isOnCallback) { // thrown by the app's own onSuccess, not a request failure
                Log.e("HttpUtils", "callback failed", ex);
                return;
            }
            HttpException error = toHttpException(ex);
            callBack.onFailure(error, error.getMessage());
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            callBack.onLoading(total, current, !isDownloading);
        }

        @Override
        public void onWaiting() {
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }

    static HttpException toHttpException(Throwable ex) {
        if (ex instanceof org.xutils.ex.HttpException) { // an HTTP error status
            org.xutils.ex.HttpException he = (org.xutils.ex.HttpException) ex;
            return new HttpException(he.getCode() + " " + he.getMessage());
        }
        for (Throwable t = ex; t != null; t = t.getCause()) {
            if (t instanceof UnknownHostException || t instanceof SocketTimeoutException) {
                return new HttpException(t);
            }
        }
        return new HttpException(ex);
    }
}
