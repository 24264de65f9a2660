/*
 * Opens QianDaoActivity for any broadcast it receives, ignoring the intent's contents; the
 * new-task flag is required because a receiver's context is not an activity.
 */
package oms.mmc.xiuxingzhe.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import oms.mmc.xiuxingzhe.QianDaoActivity;

public class NoticeReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent startServiceIntent = new Intent(context, QianDaoActivity.class);
    	startServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	context.startActivity(startServiceIntent);
	}
}
