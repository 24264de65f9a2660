/*
 * Forwards WeChat payment outcomes to a PayListener. After release() clears the listener, every
 * notify call is skipped, so results that arrive late go nowhere.
 */
package oms.mmc.pay.wxpay;

import android.app.Activity;

import oms.mmc.pay.PayListener;

/**
 * 微信支付渠道，向支付控制回报结果
 */
public class WechatPay {
    private PayListener listener;

    public WechatPay(Activity activity, PayListener listener) {
        this.listener = listener;
    }

    public void notifySuccess(String orderId) {
        if (listener != null) listener.onPaySuccess(orderId);
    }

    public void notifyCancel(String orderId) {
        if (listener != null) listener.onPayCancel(orderId);
    }

    public void notifyFailure(String orderId, String reason) {
        if (listener != null) listener.onPayFailure(orderId, reason);
    }

    public void release() {
        listener = null;
    }
}
