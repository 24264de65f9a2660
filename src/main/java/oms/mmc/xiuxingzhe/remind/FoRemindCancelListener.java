package oms.mmc.xiuxingzhe.remind;

import android.app.Dialog;
import android.view.View;

/** "No" in the old calendar's dialog for turning the 佛诞 reminder off: the box is checked again. */
class FoRemindCancelListener implements View.OnClickListener {
	private final CalendarActivity activity;
	private final Dialog dialog;

	FoRemindCancelListener(CalendarActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		activity.foCheckBox.setChecked(true);
		dialog.dismiss();
	}
}
