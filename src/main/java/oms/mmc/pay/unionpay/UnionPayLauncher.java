/*
 * Static entry point that forwards a UnionPay transaction number, server mode and order id to the
 * given UnionPayPayment.
 */
package oms.mmc.pay.unionpay;

import android.app.Activity;

public class UnionPayLauncher {
	
	public static final String TAG = "b";
	
	public static void startPay(final Activity activity, final UnionPayPayment payment, final String tn, final String serverMode, String orderid){
		payment.startPay(activity, tn, serverMode, orderid);
	}
}
