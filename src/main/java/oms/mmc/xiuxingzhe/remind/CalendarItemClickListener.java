package oms.mmc.xiuxingzhe.remind;

import android.view.View;
import android.widget.AdapterView;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.R;

/** A day tapped in the old calendar fragment: selects it and lists its schedules. */
class CalendarItemClickListener implements AdapterView.OnItemClickListener {
	private final CalendarFragment fragment;

	CalendarItemClickListener(CalendarFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		fragment.days = DayItemClickListener.showSchedules(fragment.getActivity(), fragment.calV,
				position, fragment.scheduleDao, fragment.reminderLayout, R.id.gT, fragment);
	}
}
