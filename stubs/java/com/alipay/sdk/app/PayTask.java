// Stand-in for the Alipay SDK's PayTask (billing): no payment service is reachable here, so every order answers
// unpaid (resultStatus "4000"). Only a test may set paidForTest to have orders answer paid ("9000").
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public static volatile boolean paidForTest = false;

    public PayTask(Activity activity) {
    }

    /** Pays the signed order string; call it off the main thread. Answers resultStatus, memo and result. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        boolean paid = paidForTest && orderInfo != null && !orderInfo.isEmpty();
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", paid ? "9000" : "4000");
        result.put("memo", paid ? "" : "支付服务不可用");
        result.put("result", "");
        return result;
    }
}
