package oms.mmc.xiuxingzhe.remind;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.R;
import oms.mmc.xiuxingzhe.bean.ScheduleVo;
import oms.mmc.xiuxingzhe.database.ScheduleRepository;

/**
 * A day tapped in the old calendar screen: selects it and lists its schedules below the grid, one
 * row per schedule, each opening it.
 */
class DayItemClickListener implements AdapterView.OnItemClickListener {
	private final CalendarActivity activity;

	DayItemClickListener(CalendarActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.dateParts = showSchedules(activity, activity.adapter, position,
				activity.scheduleManager, activity.headerLayout, R.id.dq, activity);
	}

	/**
	 * Taps outside the shown month are ignored (null). Rows carry their ScheduleVo as the tag and
	 * rowId as the id; returns the day's schedule ids.
	 */
	static String[] showSchedules(Context context, CalendarAdapter adapter, int position,
			ScheduleRepository repository, LinearLayout list, int rowId, View.OnClickListener onRow) {
		if (position < adapter.getLeadingDays() || position > adapter.getLastIndex()) {
			return null;
		}
		CalendarAdapter.setSelectedIndex(position);
		adapter.notifyDataSetChanged();
		String[] ids = repository.queryScheduleIds(Integer.parseInt(adapter.getYear()),
				Integer.parseInt(adapter.getMonth()),
				Integer.parseInt(CalendarAdapter.getDayLabel(position)));
		list.removeAllViews();
		for (int i = 0; ids != null && i < ids.length; i++) {
			ScheduleVo vo = repository.getSchedule(context, Integer.parseInt(ids[i]));
			String[] time = vo.getTime().split(":");
			TextView row = new TextView(context);
			row.setId(rowId);
			row.setPadding(24, 16, 24, 16);
			row.setText(String.format("%02d:%02d", Integer.valueOf(time[0]), Integer.valueOf(time[1]))
					+ "   " + vo.getScheduleTypeID());
			row.setTag(vo);
			row.setOnClickListener(onRow);
			list.addView(row);
		}
		return ids;
	}
}
