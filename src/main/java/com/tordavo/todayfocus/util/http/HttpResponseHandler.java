/*
 * Callback contract: onSuccess receives the response body; onFailure defaults to nothing.
 */
package com.tordavo.todayfocus.util.http;

/**
 * Response处理类
 */
public abstract class HttpResponseHandler {


    public abstract void onSuccess(final String content) throws Exception;


    public void onFailure(Throwable error) {

    }

}
