/*
 * Shows one schedule entry passed in by intent: its type, content, time padded to two digits and
 * rough counts of days and hours left. Buttons let the user go back, edit, delete after a
 * confirmation, or share the entry. The entry arrives as the Serializable extra scheduleVO, the
 * same key CalendarFragment uses, and editing forwards it to ScheduleAddActivity with isAdd false.
 */
package oms.mmc.xiuxingzhe.remind;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Calendar;

import com.umeng.analytics.MobclickAgent;

import oms.mmc.app.BaseMMCActivity;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.R;
import oms.mmc.social.SocialShare;
import oms.mmc.xiuxingzhe.bean.ScheduleVo;
import oms.mmc.xiuxingzhe.util.ShareUtil;
import oms.mmc.xiuxingzhe.widget.dialog.DialogBuilder;

public class ScheduleInfoView extends BaseMMCActivity implements View.OnClickListener {

	private Button backButton, editButton, deleteButton, shareButton;
	private TextView typeView, timeView, contentView, remainDaysView;
	private TextView remainHoursView;
	private CheckBox alarmCheckBox;
	ScheduleVo schedule = null;
	private String currentDate = "";
	private String nextDate = "";
	private float dd = 24 * 60 * 60 * 1000;
	private float dh = 60 * 60 * 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bh);
		initTopBar();
		backButton = (Button) findViewById(R.id.hb);
		editButton = (Button) findViewById(R.id.he);
		deleteButton = (Button) findViewById(R.id.hd);
		shareButton = (Button) findViewById(R.id.hf);
		typeView = (TextView) findViewById(R.id.hh);
		contentView = (TextView) findViewById(R.id.hc);
		timeView = (TextView) findViewById(R.id.hg);
		remainDaysView = (TextView) findViewById(R.id.hi);
		remainHoursView = (TextView) findViewById(R.id.hj);
		alarmCheckBox = (CheckBox) findViewById(R.id.cX);

		backButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		alarmCheckBox.setOnCheckedChangeListener(new AlarmCheckListener(this));

		// The activity must be started with extras that hold scheduleVO; with no extras
		// getExtras() returns null and this line throws.
		schedule = (ScheduleVo) getIntent().getExtras().getSerializable(
				"scheduleVO");

		ScheduleVo tempVo = schedule;
		Calendar calendar = Calendar.getInstance();
		String time = schedule.getTime();
		// The stored time must be "H:M" with numeric parts, e.g. "9:5" becomes "09:05"; no colon
		// throws ArrayIndexOutOfBoundsException and non-digits throw NumberFormatException.
		String[] times = time.split(":");
		String tempHour = times[0];
		String tempMinute = times[1];
		time = String.format("%02d:%02d", Integer.valueOf(tempHour),
				Integer.valueOf(tempMinute));
		timeView.setText(time);
		typeView.setText(tempVo.getScheduleTypeID());
		contentView.setText(tempVo.getScheduleContent());

		// Days left is the day number of the cell selected in CalendarAdapter minus today's day of
		// month, clamped at 0: a selected 20 with today the 15th gives 5, while a smaller day
		// number gives 0.
		nextDate = CalendarAdapter.getDayLabel(CalendarAdapter
				.getSelectedIndex());
		int nextDays = Integer.valueOf(nextDate) - calendar.get(Calendar.DATE);
		if (nextDays < 0)
			nextDays = 0;
		remainDaysView.setText(String.valueOf(nextDays));

		// Hours left compares only hours and ignores minutes, clamped at 0: an entry at 18:30
		// viewed at 14:50 gives 18 - 14 = 4.
		tempHour = tempVo.getTime().split(":")[0];
		int remainTime = Integer.valueOf(tempHour) - calendar.get(Calendar.HOUR_OF_DAY);
		if (remainTime < 0)
			remainTime = 0;
		remainHoursView.setText(String.valueOf(remainTime));
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.hb) {
			finish();
		} else if (i == R.id.he) {
			Intent intent = new Intent(this, ScheduleAddActivity.class);
			intent.putExtra("scheduleVO", schedule);
			intent.putExtra("isAdd", false);
			startActivity(intent);
		} else if (i == R.id.hd) {
			// One listener serves both buttons, so it decides from the button pressed whether the
			// entry is deleted.
			DeleteConfirmListener listener = new DeleteConfirmListener(this);
			new DialogBuilder(this)
					.setMessage(R.string.dT)
					.setPositiveButton(R.string.aO, listener)
					.setNegativeButton(R.string.ao, listener).show();
		} else if (i == R.id.hf) {
			MobclickAgent.onEvent(ScheduleInfoView.this,
					"richeng", "自定义提醒的分享");
			// The entry's content fills the share text template, which goes out with the share
			// title and the link from ShareUtil as both text arguments.
			SocialShare share = new SocialShare();
			String content = String.format(
					getString(R.string.ey),
					schedule.getScheduleContent());
			share.share(this,
					getString(R.string.eB),
					ShareUtil.getShareUrl(this), content, content);
		}
	}

}
