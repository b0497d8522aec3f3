// Stand-in for xUtils 2's HttpRequest: only its HttpMethod enum, each value naming the xUtils 3 method it is sent as.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST;

        public org.xutils.http.HttpMethod toX() {
            return org.xutils.http.HttpMethod.valueOf(name());
        }
    }
}
