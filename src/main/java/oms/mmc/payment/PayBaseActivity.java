/*
 * Base class for payment components that must be bound to an Activity. attach rejects every other
 * context, and subclasses implement handleActivityResult for results that come back to that
 * activity. dispatchPayResult turns such a result into a success, failure or cancel call on an
 * MMCPayController.PayCallback. It uses the four-argument form with extraInfo when the callback is
 * an ExtendedPayCallback. Separately, an optional PayCallback set through setCallback receives the
 * notify calls, each skipped while no callback is set.
 */
package oms.mmc.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import oms.mmc.pay.MMCPayController;
import oms.mmc.pay.PayIntentParams;
import oms.mmc.pay.util.PayLog;

public abstract class PayBaseActivity extends PayComponent {
    protected static final String TAG = "a";

    protected PayCallback callback;

    /**
     * The cast holds because attach accepts only Activity contexts; it relies on attach having run
     * first.
     */
    public Activity getActivity() {
        return (Activity) context;
    }

    /**
     * 处理onActivityResult方法的结果
     *
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param data        data
     */
    public abstract void handleActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 处理支付结果
     *
     * @param resultCode     resultCode
     * @param data           data
     * @param mPayOrderResult 支付结果回调
     */
    protected void dispatchPayResult(int resultCode, Intent data, MMCPayController.PayCallback mPayOrderResult) {
        // A missing result callback is a caller error and throws at once; every later path reports
        // through it.
        if (mPayOrderResult == null) {
            throw new IllegalArgumentException("onOrderResult是空的");
        }
        // A result with no intent, or an intent without the params extra, is reported as a failure
        // with every argument null.
        if (data == null) {
            if (mPayOrderResult instanceof MMCPayController.ExtendedPayCallback) {
                ((MMCPayController.ExtendedPayCallback) mPayOrderResult).onFailure(null, null, null, null);
            } else {
                mPayOrderResult.onFailure(null, null, null);
            }
            return;
        }
        PayIntentParams payIntentParams = data.getParcelableExtra("com_mmc_pay_intent_params");
        if (payIntentParams == null) {
            PayLog.print(TAG, "支付界面返回的数据为空,resultCode=" + resultCode);
            if (mPayOrderResult instanceof MMCPayController.ExtendedPayCallback) {
                ((MMCPayController.ExtendedPayCallback) mPayOrderResult).onFailure(null, null, null, null);
            } else {
                mPayOrderResult.onFailure(null, null, null);
            }
            return;
        }

        // 1001 means success, 1002 failure and 1003 cancel. Any other result code with valid
        // params produces no callback at all.
        if (resultCode == 1001) {
            if (mPayOrderResult instanceof MMCPayController.ExtendedPayCallback) {
                ((MMCPayController.ExtendedPayCallback) mPayOrderResult).onSuccess(payIntentParams.extraInfo, payIntentParams.orderId, payIntentParams.productId, payIntentParams.serviceContent);
            } else {
                mPayOrderResult.onSuccess(payIntentParams.orderId, payIntentParams.productId, payIntentParams.serviceContent);
            }
        } else if (resultCode == 1002) {
            if (mPayOrderResult instanceof MMCPayController.ExtendedPayCallback) {
                ((MMCPayController.ExtendedPayCallback) mPayOrderResult).onFailure(payIntentParams.extraInfo, payIntentParams.orderId, payIntentParams.productId, payIntentParams.serviceContent);
            } else {
                mPayOrderResult.onFailure(payIntentParams.orderId, payIntentParams.productId, payIntentParams.serviceContent);
            }
        } else if (resultCode == 1003) {
            if (mPayOrderResult instanceof MMCPayController.ExtendedPayCallback) {
                ((MMCPayController.ExtendedPayCallback) mPayOrderResult).onCancel(payIntentParams.extraInfo, payIntentParams.orderId, payIntentParams.productId, payIntentParams.serviceContent);
            } else {
                mPayOrderResult.onCancel(payIntentParams.orderId, payIntentParams.productId, payIntentParams.serviceContent);
            }
        }
    }

    /**
     * Throws for a non-Activity context before super.attach is reached.
     */
    @Override
    protected void attach(Context context) {
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("context must from activity");
        }
        super.attach(context);
    }

    /**
     * Empty lifecycle hooks, this onCreate and onRelease below, for subclasses to override.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    protected void notifyMessage(String msg) {
        if (callback != null) {
            callback.onMessage(msg);
        }
    }

    public void setCallback(PayCallback callback) {
        this.callback = callback;
    }

    protected void notifyFailure() {
        if (callback != null) {
            callback.onFailure();
        }
    }

    protected void notifyEnd() {
        if (callback != null) {
            callback.onEnd();
        }
    }

    public void onRelease() {
    }

}
