/*
 * Builds the order JSON that the Google payment path sends when asking the server for an order
 * number. It also makes a local order number for when that request cannot be made.
 */
package oms.mmc.pay.gmpay;

import android.app.Activity;

import java.util.Locale;
import java.util.UUID;

import oms.mmc.pay.MMCPayController;
import oms.mmc.pay.PayOrderManager;
import oms.mmc.util.NetworkUtil;

/**
 * Google 支付的订单内容
 */
public class GmPayOrder {
    /**
     * 向服务器申请订单号时提交的订单 JSON
     */
    public static String buildOrder(Activity activity, String appId, String productId, String productType,
                                    MMCPayController.ServiceContent serviceContent, String prizeId, String payload, int version) {
        // A missing service content is sent as an empty string.
        String content = serviceContent == null ? "" : serviceContent.toEncodedString();
        // Platform "android" and channel "gmpay" are fixed. The country comes from the default
        // locale, for example "CN".
        return PayOrderManager.buildOrderJson("android", productId, productType, content, appId, "gmpay", payload,
                NetworkUtil.getDeviceSn(activity), Locale.getDefault().getCountry(), prizeId, null, version).toString();
    }

    /**
     * 无法向服务器申请订单号时使用的本地订单号，以 gm 开头
     */
    public static String getOfflineOrderId() {
        // The id is "gm" followed by the 32 hex digits of a random UUID without dashes, 34
        // characters in all.
        return "gm" + UUID.randomUUID().toString().replace("-", "");
    }
}
