/*
 * Shared constants: response status codes, the page size, two dimension factors, the local
 * database name, version and news table name, and the key names used to read fields from server
 * JSON responses.
 */
package com.tordavo.todayfocus.util;

public class Common {

    /**
     * UploadImage compares a response's status field against this value; any other status is
     * handled as a failure.
     */
    public static final int SUCCESS = 1;// 返回成功
    public static final int LOGOUT = -1;// 登出
    public static final int PAGE_SIZE = 20;// 分页加载每页加载20条新闻
    public static final float SIZE = (float) 1.75;// dimens
    public static final float SIZE_SMALL = (float) 1.6;// dimens

    public static final int DB_VERSION = 5;
    public static final String DB_NAME = "xUtils.db";

    public static final String DB_NEWS_TABLE = "com_tordavo_todayfocus_model_News";

    // for json
    public static final String STATUS = "status";
    public static final String DATA = "data";
    public static final String COUNT = "count";
    public static final String RESULT = "result";

    public static final String VERSION = "version";
    public static final String isUsed = "isused";
    public static final String ERRMSG = "msg";// 返回的错误信息
}
