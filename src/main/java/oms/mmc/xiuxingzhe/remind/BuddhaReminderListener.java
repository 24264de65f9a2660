package oms.mmc.xiuxingzhe.remind;

import android.content.DialogInterface;

import oms.mmc.xiuxingzhe.util.PreferenceStore;

/**
 * Both buttons of the old calendar fragment's dialog for turning the 佛诞 reminder off: confirm
 * turns it off, cancel checks the box again.
 */
class BuddhaReminderListener implements DialogInterface.OnClickListener {
	private final CalendarFragment fragment;

	BuddhaReminderListener(CalendarFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			PreferenceStore.setPushFodanEnabled(fragment.getActivity(), false);
		} else {
			fragment.remindBuddhaBox.setChecked(true);
		}
	}
}
