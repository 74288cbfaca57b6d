package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask. The served SDK can only pay through the Alipay app or its
 * web cashier, neither of which can be had here, so this stand-in never pays: an order string is
 * answered "4000" (payment failed) and a missing one "4001" (bad order data).
 */
public class PayTask {
    public static final String RESULT_STATUS = "resultStatus";
    public static final String RESULT = "result";
    public static final String MEMO = "memo";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (TextUtils.isEmpty(orderInfo)) {
            result.put(RESULT_STATUS, "4001");
            result.put(MEMO, "订单信息为空");
        } else {
            result.put(RESULT_STATUS, "4000");
            result.put(MEMO, "未安装支付宝，无法支付");
        }
        result.put(RESULT, "");
        return result;
    }
}
