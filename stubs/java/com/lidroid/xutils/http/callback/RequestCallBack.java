// Stand-in for xUtils 2's RequestCallBack: the app's callback for a request, called on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    /** Progress of an upload (isUploading true) or a download, in bytes. */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    /** msg is error.getMessage(): for a network failure it holds the cause, e.g. "java.net.UnknownHostException: host". */
    public abstract void onFailure(HttpException error, String msg);
}
