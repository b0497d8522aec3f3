// Stand-in for xUtils 2's DbException: a failed database call, wrapping the xUtils 3 error.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(Throwable cause) {
        super(cause);
    }
}
