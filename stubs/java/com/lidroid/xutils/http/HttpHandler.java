// Stand-in for xUtils 2's HttpHandler: the handle of a running xUtils 3 request, used to cancel it.
package com.lidroid.xutils.http;

import org.xutils.common.Callback;

public class HttpHandler<T> {
    private final Callback.Cancelable cancelable;

    public HttpHandler(Callback.Cancelable cancelable) {
        this.cancelable = cancelable;
    }

    /** Stops the request; its callback gets no result after this. */
    public void cancel() {
        cancelable.cancel();
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        boolean wasRunning = !cancelable.isCancelled();
        cancelable.cancel();
        return wasRunning;
    }
}
