package oms.mmc.xiuxingzhe.remind;

import android.content.DialogInterface;

import oms.mmc.xiuxingzhe.util.PreferenceStore;

/**
 * Both buttons of the old calendar fragment's dialog for turning the 六斋日 reminder off: confirm
 * turns it off, cancel checks the box again.
 */
class SixDayReminderListener implements DialogInterface.OnClickListener {
	private final CalendarFragment fragment;

	SixDayReminderListener(CalendarFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			PreferenceStore.setPushLiuzairiEnabled(fragment.getActivity(), false);
		} else {
			fragment.remindSixBox.setChecked(true);
		}
	}
}
