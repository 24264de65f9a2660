/*
 * Runs a UnionPay payment in two steps. startPay stores the order id and launches the UnionPay
 * plugin with the transaction number. handlePayResult must then be given the activity result. It
 * reads the returned pay_result and reports success, failure or cancel to the listener under the
 * stored id. Results only match an order when startPay ran earlier on the same instance.
 */
package oms.mmc.pay.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import oms.mmc.pay.PayListener;
import oms.mmc.pay.util.PayLog;

public class UnionPayPayment{
	
	public static final String TAG = "a";
	
	private PayListener  listener;
	/**
	 * Set by startPay and read by handlePayResult; if it is still null, every result is reported
	 * as failure.
	 */
	private String orderId;

	/**
	 * The activity argument is not kept; only the listener is stored.
	 */
	public UnionPayPayment(Activity activity, PayListener listener) {
		this.listener = listener;
	}
	
	public void handlePayResult(int requestCode, int resultCode, Intent data){
		PayLog.info(TAG,"[UnionPay]onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// 银联支付控件返回，获取支付结果
		String str = (data == null || data.getExtras() == null) ? null : data.getExtras().getString("pay_result");
		if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(str)) {
			notifyFailure(orderId, null);
			return;
		}
		PayLog.info(TAG,"[UnionPay] OrderId : "+orderId + " payResult : " + str);
		// Matching ignores case, so "SUCCESS" also counts. Any value other than success, fail or
		// cancel is reported as failure.
		if (str.equalsIgnoreCase("success")) {
			notifySuccess(orderId);
		} else if (str.equalsIgnoreCase("fail")) {
			notifyFailure(orderId, null);
		} else if (str.equalsIgnoreCase("cancel")) {
			notifyCancel(orderId);
		} else {
			notifyFailure(orderId, null);
		}
	}
	
	public void startPay(final Activity activity, final String tn, final String serverMode, String orderid){
		this.orderId = orderid;
		PayLog.info(TAG,"[UnionPay] buyAndPay OrderId:" + orderid);
		PayLog.info(TAG,"[UnionPay] tn:" + tn);
		try {
			// 通过银联工具类启动支付插件
			UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, tn, serverMode);

		} catch (Exception e) {
			e.printStackTrace();
			// If the launch throws, failure is reported at once with the order id just stored.
			notifyFailure(this.orderId, null);
		}
	}
	
	protected void notifyCancel(String orderid) {
		if(listener != null){
			listener.onPayCancel(orderid);
		}
	}
	
	protected void notifyFailure(String orderid, String reason) {
		if(listener != null){
			listener.onPayFailure(orderid, reason);
		}
	}
	
	protected void notifySuccess(String orderid) {
		if(listener != null){
			listener.onPaySuccess(orderid);
		}
	}
}
