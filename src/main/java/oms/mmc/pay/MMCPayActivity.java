/*
 * Hosts a PayFragment built from the launching Intent. It forwards back presses, its own activity
 * results and the payment permission answer to that fragment, which decides whether back closes
 * the screen.
 */
package oms.mmc.pay;

import android.content.Intent;
import android.os.Bundle;

import oms.mmc.R;
import oms.mmc.app.fragment.BaseMMCFragmentActivity;

/**
 * 支付界面，承载 PayFragment；以 com_mmc_pay_intent_params 传入 PayIntentParams，
 * 结果码 1001 成功、1002 失败、1003 取消
 */
public class MMCPayActivity extends BaseMMCFragmentActivity {
    private PayFragment payFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_mmc_pay_activity);
        setTitle(R.string.com_mmc_pay_title);
        payFragment = PayFragment.newInstance(getIntent());
        replaceFragment(R.id.com_mmc_pay_container, payFragment);
    }

    @Override
    public void onBackPressed() {
        // The fragment returns true when it has handled back itself. Only otherwise does the
        // activity close.
        if (!payFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 支付插件（银联）由本界面启动，结果要转给支付页
        if ((requestCode >> 16) == 0) {
            // Codes started through a fragment carry a fragment index in their upper 16 bits and
            // are already routed by the super call. Codes this activity started itself have a zero
            // upper half and are passed on here; for example, 250 >> 16 is 0.
            payFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only answers to PayFragment's own permission request are forwarded; any other request
        // code stops at the super call.
        if (requestCode == PayFragment.PERMISSION_REQUEST_CODE) {
            payFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
