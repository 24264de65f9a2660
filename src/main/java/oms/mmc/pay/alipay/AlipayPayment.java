/*
 * Runs an Alipay payment across two threads. The constructor creates a result handler and reports
 * the start to the listener. startPay then calls the SDK's blocking pay on a new thread. It posts
 * the raw result string, with the order id in the bundle, to that handler, which turns it into
 * listener callbacks.
 */
package oms.mmc.pay.alipay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

import oms.mmc.pay.PayListener;
import oms.mmc.pay.util.PayLog;

public class AlipayPayment{
	
	public static final String TAG = "a";

	private PayListener  listener;
	private Handler handler;
	
	public AlipayPayment(Activity activity, PayListener listener){
		this.listener = listener;
		// The handler binds to the Looper of the constructing thread, so this object must be built
		// on a thread that has one. Results are then handled there rather than on the pay thread.
		handler = new AlipayResultHandler(activity, this.listener);
		// onPayStart fires here, at construction, even if startPay is never called.
		notifyStart();
	}

	
	protected void notifyStart() {
		if(listener != null){
			listener.onPayStart();
		}
	}
	
	public void startPay(final Activity activity, final String orderid,
			final String orderinfo) {
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(activity);
				// 调用支付接口
				String result = alipay.pay(orderinfo, true);
				PayLog.info(TAG,"[AliPay] alipay orderid 订单ID : " + orderid);
				PayLog.info(TAG,"[AliPay] alipay orderinfo 订单信息 : " + orderinfo);
				
				Message msg = new Message();
				// The value 1 sends the handler straight to its status check; any value other than
				// 1 or 2 would be dropped.
				msg.what = 1;
				msg.obj = result;
				Bundle bundle = new Bundle();
				bundle.putString("action_id", orderid);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		};

		// 异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
}
