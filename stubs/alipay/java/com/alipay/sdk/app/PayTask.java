// Stand-in (stubs/alipay) for the Alipay SDK's PayTask; see README.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask. The served SDK can only pay through the Alipay app or its
 * web cashier, neither of which can be had here, so this stand-in never pays: every order is
 * answered "4000" (payment failed).
 */
public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("memo", "未安装支付宝，无法支付");
        result.put("result", "");
        return result;
    }
}
