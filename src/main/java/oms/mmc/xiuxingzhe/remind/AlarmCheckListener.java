package oms.mmc.xiuxingzhe.remind;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;

/**
 * The alarm box of the old schedule view: checked arms the next schedule alarm, unchecked cancels
 * the pending one (request code 32, as ScheduleAddActivity.scheduleNextAlarm sets it).
 */
class AlarmCheckListener implements CompoundButton.OnCheckedChangeListener {
	private final ScheduleInfoView view;

	AlarmCheckListener(ScheduleInfoView view) {
		this.view = view;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			ScheduleAddActivity.scheduleNextAlarm(view);
			return;
		}
		PendingIntent pending = PendingIntent.getBroadcast(view, 32, new Intent(view, CallAlarm.class),
				PendingIntent.FLAG_NO_CREATE);
		if (pending != null) {
			((AlarmManager) view.getSystemService(Context.ALARM_SERVICE)).cancel(pending);
			pending.cancel();
		}
	}
}
