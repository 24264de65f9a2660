package oms.mmc.xiuxingzhe.remind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the one-shot schedule alarm set by AlarmHelper.setAlarm and opens the alarm screen with
 * the schedule's text.
 */
public class CallAlarm extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent alert = new Intent(context, AlarmAlert.class);
		alert.putExtra("content", intent.getStringExtra("content"));
		alert.putExtra("time", intent.getLongExtra("time", 0L));
		alert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(alert);
	}
}
