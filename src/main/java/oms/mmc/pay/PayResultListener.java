package oms.mmc.pay;

/**
 * 网页支付结果监听器，即 {@link PayCallback}
 */
public interface PayResultListener extends PayCallback {
}
