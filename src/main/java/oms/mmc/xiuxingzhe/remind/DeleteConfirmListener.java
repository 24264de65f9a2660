package oms.mmc.xiuxingzhe.remind;

import android.content.DialogInterface;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.database.ScheduleRepository;

/** Both buttons of the old schedule view's delete dialog; only confirm deletes and re-arms the alarm. */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
	private final ScheduleInfoView view;

	DeleteConfirmListener(ScheduleInfoView view) {
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which != DialogInterface.BUTTON_POSITIVE) {
			return;
		}
		new ScheduleRepository(view).deleteSchedule(view.schedule.getScheduleID());
		ScheduleAddActivity.scheduleNextAlarm(view);
		Navigator.showToast(view, R.string.xiuxing_richeng_delete_successed);
		view.finish();
	}
}
