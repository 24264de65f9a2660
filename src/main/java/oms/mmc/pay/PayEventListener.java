/*
 * Adds the stages of Google payment to PayListener. Default methods map each generic event onto
 * one of those stages, so an implementer only writes the onGmPay methods.
 */
package oms.mmc.pay;

/**
 * 支付事件监听器（Google支付的各阶段）。各渠道的结果也按同样的流程处理：
 * 支付完成后先向服务器校验订单，失败和取消直接回报。
 */
public interface PayEventListener extends PayListener {
    void onGmPayInit();

    void onGmPayReady();

    void onGmPayStart(String orderId);

    void onGmPaySuccess(String orderId, int what, String result, String signature);

    void onGmPayFail(String orderId, String result);

    void onGmPayCancel(String orderId);

    @Override
    default void onPayStart() {
        onGmPayInit();
    }

    @Override
    default void onPaySuccess(String orderId) {
        // A generic success becomes onGmPayStart, not onGmPaySuccess, because the latter takes
        // purchase data and a signature that this call does not have.
        onGmPayStart(orderId);
    }

    @Override
    default void onPayFailure(String orderId, String reason) {
        onGmPayFail(orderId, reason);
    }

    @Override
    default void onPayCancel(String orderId) {
        onGmPayCancel(orderId);
    }
}
