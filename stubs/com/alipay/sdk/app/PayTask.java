// Stand-in for the Alipay SDK's PayTask (v15 form): no payment is made; it answers with the
// result a test set, by default a failed payment (4000), so the order stays unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** The raw result pay() returns; only a test sets it. */
    public static String result = "resultStatus={4000};memo={订单支付失败};result={}";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return result;
    }
}
