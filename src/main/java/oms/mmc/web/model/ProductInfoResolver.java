/*
 * Builds a JSON string holding the order id and the activity's title, or returns null if building
 * the JSON fails.
 */
package oms.mmc.web.model;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页发起支付时的商品信息（JSON），随支付参数带到支付界面
 */
public class ProductInfoResolver {
    public static String getProductInfo(Activity activity, String orderId) {
        try {
            return new JSONObject().put("order_id", orderId).put("title", activity.getTitle()).toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
