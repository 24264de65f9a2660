/*
 * Sends the in-app "share succeeded" broadcast and subscribes receivers to it;
 * registerShareReceiver's receivers get what sendShareSuccess fires.
 */
package oms.mmc.social;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import oms.mmc.util.Logger;

public class ShareBroadcasts {
	private static final String ACTION_SHARE_SUCCESS = "oms.mmc.ACTION_SHARE_SUCCESS";
	
	/**
	 * 发送分享成功的广播
	 * @param context
	 */
	public static void sendShareSuccess(Context context) {
		Logger.d("发送分享成功的广播");
		Intent intent = new Intent(ACTION_SHARE_SUCCESS);
		// Tying the intent to this app's package keeps other apps from receiving it.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	/**
	 * 注册分享成功的广播
	 * @param context
	 * @param receiver
	 */
	public static void registerShareReceiver(Context context, BroadcastReceiver receiver) {
		IntentFilter itf = new IntentFilter();
		itf.addAction(ACTION_SHARE_SUCCESS);
		// From API 33 on, the not-exported flag stops broadcasts sent by other apps from reaching
		// the receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, itf, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, itf);
		}
	}
}
