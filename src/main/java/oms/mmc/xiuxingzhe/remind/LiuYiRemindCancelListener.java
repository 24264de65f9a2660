package oms.mmc.xiuxingzhe.remind;

import android.app.Dialog;
import android.view.View;

/** "No" in the old calendar's dialog for turning the 六斋日 reminder off: the box is checked again. */
class LiuYiRemindCancelListener implements View.OnClickListener {
	private final CalendarActivity activity;
	private final Dialog dialog;

	LiuYiRemindCancelListener(CalendarActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		activity.liuYiCheckBox.setChecked(true);
		dialog.dismiss();
	}
}
