// Stand-in for the WeChat Pay SDK call that PayUtil makes (billing): no payment service is reachable here, so every
// order answers unpaid (errCode -1). Only a test may set paidForTest to have orders answer paid (errCode 0).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public class WXPayService {
    public static final int ERR_OK = 0;
    public static final int ERR_COMM = -1;
    public static volatile boolean paidForTest = false;

    public WXPayService(Context context) {
    }

    /** Pays the prepaid order described by wxparam; answers the errCode WeChat reports back. */
    public int pay(String wxparam) {
        return paidForTest && wxparam != null && !wxparam.isEmpty() ? ERR_OK : ERR_COMM;
    }
}
