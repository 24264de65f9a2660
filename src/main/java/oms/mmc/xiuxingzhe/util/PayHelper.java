package oms.mmc.xiuxingzhe.util;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import oms.mmc.pay.MMCPayActivity;
import oms.mmc.pay.PayIntentParams;
import oms.mmc.util.Logger;

/**
 * Pays again for an order left unpaid: the order JSON saved from the wish pages
 * ({order_id, server_id, price?}) opens the pay screen the same way the pages do.
 */
public class PayHelper {

    public static void payOrder(Activity activity, String orderJson) {
        try {
            JSONObject order = new JSONObject(orderJson);
            PayIntentParams params = new PayIntentParams();
            params.payMethod = "web_payment";
            params.orderId = order.getString("order_id");
            params.serverId = order.getString("server_id");
            if (order.has("price")) {
                params.price = Float.parseFloat(order.getString("price"));
            }
            params.productId = params.serverId;
            params.productIds = new String[]{"online_" + params.serverId};
            PayIntentParams.startPayActivity(activity, params, MMCPayActivity.class);
        } catch (JSONException | NumberFormatException e) {
            Logger.e("PayHelper", "unpaid order data is not valid: " + orderJson);
        }
    }
}
