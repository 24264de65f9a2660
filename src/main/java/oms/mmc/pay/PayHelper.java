/*
 * Static helpers for the payment flow: they check a signed server reply, unpack its order id, and
 * report the result to listeners and the MMCPayController. parseOrderId and payFree unpack the
 * reply the same way: they read "content" and "sign", verify them with ApiUrls.verify, decode the
 * content as UTF-8 JSON, then read "orderid". showRetryDialog lets the user either request the
 * order again through PayOrderManager or cancel through the controller.
 */
package oms.mmc.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import java.util.List;

import oms.mmc.R;
import oms.mmc.pay.util.PayLog;

import org.json.JSONObject;

public class PayHelper
{
    /**
     * 验证签名并取出订单号，失败时返回 null
     */
    public static String parseOrderId(String result) {
        // A failed signature check returns early, and bad JSON or a missing key throws into the
        // catch; both give null, so callers must check for it.
        try {
            JSONObject json = new JSONObject(result);
            String sign = json.getString("content");
            String signResult = json.getString("sign");
            if (!ApiUrls.verify(sign, signResult)) {
                PayLog.error("PayHelper", "[Pay] verify error!" + result);
                return null;
            }
            byte[] deContent = CodecUtil.decode(sign);
            String orderid = new String(deContent, "UTF-8");
            PayLog.debug("PayHelper", "[Pay] 订单内容 ===> " + orderid);
            JSONObject orderJson = new JSONObject(orderid);
            String result_id = orderJson.getString("orderid");
            return result_id;
        } catch (Exception e) {
            PayLog.error("PayHelper", "[Pay] getOrderIdFromResult方法执行出错", e);
        }
        return null;
    }
	
	public static void showRetryDialog(final Activity activity, final String orderId, final MMCPayController.PayResultListener listener, final PayOrderManager orderManager, final MMCPayController payController)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.com_mmc_pay_retry_message);
		builder.setPositiveButton(R.string.com_mmc_pay_confirm, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Confirm requests the order again with the same order id and listener, so that
				// listener receives a fresh result.
				orderManager.requestOrderId(activity, orderId, listener);
			}
		});
		builder.setNegativeButton(R.string.com_mmc_pay_cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Cancel reports a cancellation with no order id, payment id, channel or content.
				payController.notifyCancel(null, null, null, null);
			}
		});
		AlertDialog retryDialog = builder.create();
		retryDialog.show();
	}

	/**
	 * 支付免费
	 */
	public static void payFree(String orderFree, int payType, String productid, String terminal, MMCPayController.ServiceContent serviceContent, List<MMCPayController.PayResultListener> listeners, MMCPayController payController) {
		try {
			JSONObject json = new JSONObject(orderFree);
			String sign = json.getString("content");
			String signResult = json.getString("sign");
			if (!ApiUrls.verify(sign, signResult)) {
				PayLog.error("PayHelper", "[Pay][Free] verify error!" + orderFree);
				return;
			}
			byte[] deContent = CodecUtil.decode(sign);
			String orderid = new String(deContent, "UTF-8");
			PayLog.debug("PayHelper", "[Pay][Free] 订单内容 ===> " + orderid);
			JSONObject orderJson = new JSONObject(orderid);
			String order_id = orderJson.getString("orderid");
			// An empty order id stops here without notifying anyone, neither success nor failure.
			if (TextUtils.isEmpty(order_id))
			{
				return;
			}
			// Listeners are told first, with the order id and payType, and only then does the
			// controller report success.
			notifyCallbacks(listeners, order_id, payType);
			payController.notifySuccess(order_id, productid, terminal, serviceContent);
		} catch (Exception e) {
			PayLog.error("PayHelper", "[Pay][Free] payFree方法执行出错", e);
			// Only exceptions reach notifyFailure; a failed signature check above returns without
			// any notification.
			payController.notifyFailure(null, productid, terminal, serviceContent, null);
		}
	}
	
	public static void notifyCallbacks(List<MMCPayController.PayResultListener> listeners, String orderid, int payType)
	{
		if (listeners.size() > 0)
		{
			for (MMCPayController.PayResultListener listener : listeners)
			{
				listener.onResult(orderid, payType);
			}
		}
	}
}
