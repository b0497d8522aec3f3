// Stand-in for xUtils 2's RequestParams: collects query and body parameters into the xUtils 3 RequestParams
// that HttpUtils sends; a File parameter makes the request multipart.
package com.lidroid.xutils.http;

import java.io.File;

public class RequestParams {
    // built with a uri so that xUtils 3 applies its default params builder, which (as xUtils 2 did) trusts every
    // https certificate; HttpUtils sets the real uri before sending
    final org.xutils.http.RequestParams params = new org.xutils.http.RequestParams("");

    public void addBodyParameter(String name, String value) {
        params.addBodyParameter(name, value);
    }

    public void addBodyParameter(String name, File file) {
        params.setMultipart(true);
        params.addBodyParameter(name, file);
    }

    public void addQueryStringParameter(String name, String value) {
        params.addQueryStringParameter(name, value);
    }

    /** The xUtils 3 parameters for the given url. */
    public org.xutils.http.RequestParams toX(String url) {
        params.setUri(url);
        return params;
    }
}
