package oms.mmc.xiuxingzhe.remind;

import android.app.Dialog;
import android.view.View;

import oms.mmc.xiuxingzhe.util.PreferenceStore;

/** "Yes" in the old calendar's dialog for turning the 佛诞 reminder off. */
class FoRemindConfirmListener implements View.OnClickListener {
	private final CalendarActivity activity;
	private final Dialog dialog;

	FoRemindConfirmListener(CalendarActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		PreferenceStore.setPushFodanEnabled(activity, false);
		dialog.dismiss();
	}
}
