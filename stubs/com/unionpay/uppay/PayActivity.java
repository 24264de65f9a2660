// Stand-in for the UnionPay plug-in's pay screen: it pays nothing and returns "pay_result" at once,
// "fail" unless a test set another result.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
    /** The "pay_result" this screen returns; only a test sets it. */
    public static String result = "fail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", result));
        finish();
    }
}
