/*
 * Listener contract for a payment's outcome: success, failure or cancellation with order id,
 * payment id, channel and service content, plus order errors.
 */
package oms.mmc.pay;

/**
 * 作用：支付结果监听器
 */
public interface PayCallback
{

	void onPaySuccess(String orderId, String payId, String channel, MMCPayController.ServiceContent content);

	void onPayFailed(String orderId, String payId, String channel, MMCPayController.ServiceContent content);

	void onPayCancelled(String orderId, String payId, String channel, MMCPayController.ServiceContent content);
	void onOrderError(String errorCode);
}
