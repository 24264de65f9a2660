/*
 * Turns the Alipay result string into listener callbacks on the handler's thread. Status 9000
 * reports success. Status 8000 reports cancel and also shows an alert. Status 6001 reports cancel.
 * Any other status, including a missing one, reports failure. The order id always comes from
 * PayInfoProvider, not from the message bundle.
 */
package oms.mmc.pay.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import oms.mmc.R;
import oms.mmc.pay.MMCPayController;
import oms.mmc.pay.PayListener;
import oms.mmc.pay.util.PayLog;
import oms.mmc.util.PayInfoProvider;

public class AlipayResultHandler extends Handler {
	
	private static final String TAG = "b";
	
	private Activity activity;
	private PayListener listener;

	public AlipayResultHandler(Activity activity, PayListener listener){
		this.activity = activity;
		this.listener = listener;
	}

	/**
	 * The OK button has no listener, so tapping it only closes the dialog.
	 */
	public void showErrorDialog(Activity activity, String title, String message, int icon) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(icon);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.com_mmc_pay_confirm, null);
		builder.show();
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
	
	@Override
	public void handleMessage(Message msg) {
		try{
			String pMsg = (String) msg.obj;
			Bundle data = msg.getData();
			// The "action_id" placed in the bundle by AlipayPayment is not read; the reported id
			// comes from the provider instead.
			String orderid = PayInfoProvider.getOrderId(activity);
			PayLog.info(AlipayPayment.TAG,"[AliPay] alipay result 支付宝返回结果 = "+pMsg);
			AlipayResult result = new AlipayResult(pMsg);
			String resultStatus = result.getResultStatus();
			// TextUtils.equals tolerates a null status, which simply counts as not successful.
			boolean isSuccess = TextUtils.equals(resultStatus, "9000");
			// Only what values 1 and 2 reach the status check below; any other message returns
			// without calling the listener.
			switch (msg.what) {
			case 1: {
				break;
			}
			case 2: {
				if (isSuccess) {
					String action_data = "";
					if (null != data) {
						action_data = data.getString("action_data");
					}
					if (!TextUtils.isEmpty(orderid) && !TextUtils.isEmpty(action_data)) {
						// 订单由下面的 notifySuccess 经 PayListener.onPaySuccess 向服务器校验
					}
				}
				break;
			}
			default:
				return;
			}
			if (isSuccess) {
				notifySuccess(orderid);
			} else {
				// 判断resultStatus 为“8000”则代表支付结果未知
				if (TextUtils.equals(resultStatus, "8000")) {
					notifyCancel(orderid);
					// Unknown-result case: the listener hears cancel first, then the user sees a
					// tip dialog built on the stored activity.
					showErrorDialog(activity, activity.getString(R.string.com_mmc_pay_tips),
							activity.getString(R.string.com_mmc_pay_alipay_error_msg_confirm),
							android.R.drawable.ic_dialog_alert);
				} else if (TextUtils.equals(resultStatus, "6001")) {
					// 支付宝取消
					notifyCancel(orderid);
				} else {
					// 支付失败
					notifyFailure(orderid, resultStatus);
				}
			}
		}catch(Exception ex){
			PayLog.error(TAG, "支付宝回调出错", ex);
			// Any exception while parsing or dispatching ends as a failure with both order id and
			// reason null.
			notifyFailure(null, null);
		}
	}
}
