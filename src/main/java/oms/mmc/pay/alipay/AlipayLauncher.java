/*
 * Static entry point that simply forwards an Alipay order to the given AlipayPayment instance.
 */
package oms.mmc.pay.alipay;

import android.app.Activity;

public class AlipayLauncher {
	
	public static final String TAG = "c";
	
	public static void startPay(Activity activity, AlipayPayment payment, String orderid, String orderinfo){
		payment.startPay(activity, orderid, orderinfo);
	}
}
