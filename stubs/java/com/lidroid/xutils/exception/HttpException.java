// Stand-in for xUtils 2's HttpException: a failed request; built from a cause, its message names the cause's class.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
