/*
 * Reports the start of a payment and then its success, failure or cancellation, each tagged with
 * the order id.
 */
package oms.mmc.pay;

/**
 * 各支付渠道（支付宝、微信、银联）向支付控制回报结果的监听器
 */
public interface PayListener {
    void onPayStart();

    void onPaySuccess(String orderId);

    void onPayFailure(String orderId, String reason);

    void onPayCancel(String orderId);
}
