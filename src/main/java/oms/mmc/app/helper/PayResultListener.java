/*
 * Receives the outcome of one payment as the order id, the pay mode and the controller's service
 * content, split into success, failure and cancel.
 */
package oms.mmc.app.helper;

import oms.mmc.pay.MMCPayController;

/**
 * 支付结果回调：支付界面把控制器的结果交给这三个方法
 */
public interface PayResultListener {

    void onPaySuccess(String orderId, String payMode, MMCPayController.ServiceContent result);

    void onPayFailure(String orderId, String payMode, MMCPayController.ServiceContent result);

    void onPayCancel(String orderId, String payMode, MMCPayController.ServiceContent result);
}
