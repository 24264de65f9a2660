/*
 * Shows one schedule received as the extra scheduleVO: its zero-padded time, its type id as the
 * title, its content and a tip with the days and hours left. The days left rely on
 * CalendarAdapter's static selected index, which the calendar sets when a day is tapped, so that
 * tap must come before this screen opens. Edit hands the schedule to ScheduleAddActivity with
 * isAdd false. Delete asks first, then removes the schedule, calls
 * ScheduleAddActivity.scheduleNextAlarm and finishes. Share builds text and a bitmap for
 * SharePopup.
 */
package oms.mmc.xiuxingzhe.remind;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

import oms.mmc.app.BaseMMCActivity;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.social.SharePopup;
import oms.mmc.xiuxingzhe.bean.ScheduleVo;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.database.ScheduleRepository;
import oms.mmc.xiuxingzhe.util.ShareUtil;
import oms.mmc.xiuxingzhe.widget.CustomDialog;

public class ScheduleInfoActivity extends BaseMMCActivity implements OnClickListener{	
	private TextView titleView;
	private TextView contentView;
	private TextView timeView;
	private TextView lastTimeView;
	private Button backButton;
	private Button editButton;
	private Button deleteButton;
	private Button shareButton;
	private ScheduleVo scheduleVo = null;
	private String mZero="";
	private String mDay="";
	private float mDay_Tsmp = 86400000;//24小时的毫秒数
	private float mHour_Tsmp = 3600000;//60分钟的毫秒数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiuxing_remind_info);
		showBackButton(false);
		initTitle();
		// The views are looked up before showSchedule writes to them.
		initViews();
		scheduleVo = (ScheduleVo) this.getIntent().getExtras()
				.getSerializable("scheduleVO");
		showSchedule(scheduleVo);
	}

	public void showSchedule(ScheduleVo scheduleVo) {
		Calendar calendar = Calendar.getInstance();		
		// The time is split on ':' and each part zero-padded, so 9:5 shows as 09:05.
		String[] times = this.scheduleVo.getTime().split(":");
		String time = String.format("%02d:%02d", Integer.valueOf(times[0]),Integer.valueOf(times[1]));//当前显示的日程时间
		timeView.setText(time);
		titleView.setText(scheduleVo.getScheduleTypeID());// 日程标题
		contentView.setText(scheduleVo.getScheduleContent());// 日程内容
		
		// Days left are the selected day's number minus today's day of month, floored at 0:
		// selected 20 with today 15 gives 5, and selected 10 with today 15 gives 0.
		int days = Integer.valueOf(CalendarAdapter.getDayLabel(CalendarAdapter.getSelectedIndex()));//当前选中的日程“天”
		int mDay_Tmp = days - calendar.get(Calendar.DAY_OF_MONTH);
		
		int lastDays =mDay_Tmp>=0?mDay_Tmp:0 ;
		// Hours left compare only the schedule hour with the current hour, floored at 0: 18
		// against 14 gives 4, and 9 against 14 gives 0.
		int mHour_Tmp = Integer.valueOf(scheduleVo.getTime().split(":")[0])-calendar.get(Calendar.HOUR_OF_DAY);
		int lastHours =mHour_Tmp>=0? mHour_Tmp:0 ;
		String LAST_TIME_TIP1 = String.format(getString(R.string.xiuxing_remind_info_tip1), Integer.valueOf(lastDays),Integer.valueOf(lastHours));
		lastTimeView.setText(LAST_TIME_TIP1);
	}

	public void initViews() {
		backButton = (Button) findViewById(R.id.xiuxing_remind_info_back);
		editButton = (Button) findViewById(R.id.xiuxing_remind_info_edit);
		deleteButton = (Button) findViewById(R.id.xiuxing_remind_info_delete);
		shareButton = (Button) findViewById(R.id.xiuxing_remind_info_share);
		titleView = (TextView) findViewById(R.id.xiuxing_remind_info_title);
		contentView = (TextView) findViewById(R.id.xiuxing_remind_info_content);
		timeView = (TextView) findViewById(R.id.xiuxing_remind_info_time);
		lastTimeView = (TextView) findViewById(R.id.xiuxing_remind_info_last_time);

		backButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
	}

	public void initTitle() {
	}

	public void showDeleteDialog() {
		DialogInterface.OnClickListener li = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the positive button acts. The schedule is deleted by its id, then the alarm
				// scheduling call runs, and finish comes last.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					// 删除日程
					Navigator.showToast(getActivity(),
							R.string.xiuxing_richeng_delete_successed);
					ScheduleRepository scheduleDao = new ScheduleRepository(getActivity());
					scheduleDao.deleteSchedule(scheduleVo.getScheduleID());
					ScheduleAddActivity.scheduleNextAlarm(getActivity());
					finish();
				}
			}
		};
		new CustomDialog.Builder(this)
				.setMessage(R.string.xiuxing_remind_delete_content)
				.setPositiveButton(R.string.xiuxing_confirm, li)
				.setNegativeButton(R.string.xiuxing_cancel, li).show();
	}

	public void shareSchedule() {
		SharePopup share = new SharePopup();
		// The formatted text is passed as both of the last two share arguments, together with the
		// share URL from resources and the bitmap from ShareUtil.
		String shareText = String.format(getString(R.string.xiuxing_share_richeng), scheduleVo.getScheduleContent());
		String ShareUrl = getString(R.string.xiuxing_share_url);
		Bitmap bm = ShareUtil.getShareBitmap(getActivity());
		share.share(getActivity(), ShareUrl, bm, null, shareText,
				shareText);
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.xiuxing_remind_info_back) {
			finish();
		} else if (v.getId() == R.id.xiuxing_remind_info_edit) {
			Intent intent = new Intent(this, ScheduleAddActivity.class);
			intent.putExtra("scheduleVO", scheduleVo);
			intent.putExtra("isAdd", false);
			startActivity(intent);
		} else if (v.getId() == R.id.xiuxing_remind_info_delete) {
			showDeleteDialog();
		} else if (v.getId() == R.id.xiuxing_remind_info_share) {
			MobclickAgent.onEvent(this, "richeng", "自定义提醒的分享");
			shareSchedule();
		}

	}

}
