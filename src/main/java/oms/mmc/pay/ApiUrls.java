package oms.mmc.pay;

import oms.mmc.xiuxingzhe.http.RequestManager;

/**
 * Addresses of the order server, all under RequestManager.baseUrl. The maker's app key and its
 * signing key are not part of this copy: getAppKey() is empty, sign() gives no signature and
 * verify() accepts none, so the signed (old style) order answers are refused.
 */
public class ApiUrls {

    /** Orders root: <id>, <id>/unlock, <id>/charge, search_locked. */
    public static String getBaseUrl() {
        return RequestManager.baseUrl + "pay/orders/";
    }

    public static String getOrderUrl() {
        return getBaseUrl();
    }

    public static String getCreateOrderUrl() {
        return RequestManager.baseUrl + "pay/orders/create";
    }

    /** Followed by "app_id=…&product_prototype_id=…". */
    public static String getProductUrl() {
        return RequestManager.baseUrl + "pay/product?";
    }

    /** Followed by "<product id>/channels". */
    public static String getChannelsUrl() {
        return RequestManager.baseUrl + "pay/products/";
    }

    public static String getInstallUrl() {
        return RequestManager.baseUrl + "pay/installations";
    }

    /** Followed by a task id to poll it. */
    public static String getMoveOrderUrl() {
        return RequestManager.baseUrl + "pay/move_orders/";
    }

    public static String getSaveOrderUrl() {
        return RequestManager.baseUrl + "pay/save_order";
    }

    public static String getSaveOrderBackupUrl() {
        return RequestManager.baseUrl + "pay/save_order_backup";
    }

    public static String getGooglePayUrl() {
        return RequestManager.baseUrl + "pay/googlepay";
    }

    public static String getPrizeUrl() {
        return RequestManager.baseUrl + "pay/prize";
    }

    public static String getAppKey() {
        return "";
    }

    public static String sign(String content) {
        return "";
    }

    public static boolean verify(String content, String sign) {
        return false;
    }
}
