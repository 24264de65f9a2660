package oms.mmc.xiuxingzhe.remind;

import android.app.Dialog;
import android.view.View;

import oms.mmc.xiuxingzhe.util.PreferenceStore;

/** "Yes" in the old calendar's dialog for turning the 六斋日 reminder off. */
class LiuYiRemindConfirmListener implements View.OnClickListener {
	private final CalendarActivity activity;
	private final Dialog dialog;

	LiuYiRemindConfirmListener(CalendarActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		PreferenceStore.setPushLiuzairiEnabled(activity, false);
		dialog.dismiss();
	}
}
