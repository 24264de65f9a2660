/*
 * The three outcomes of a WeChat payment, each carrying the order id that was sent as extData.
 */
package oms.mmc.pay.wxpay;

/**
 * 微信支付结果回调（由 WXPayEntryActivity 回报）
 */
public interface WxPayCallback {
    void onSuccess(String developerPayload);

    void onCancel(String developerPayload);

    void onFailure(String developerPayload, String errorMessage);
}
