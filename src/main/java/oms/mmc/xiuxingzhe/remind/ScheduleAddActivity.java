/*
 * Creates or edits a custom reminder: a title, content text, an hour and minute, and a set of
 * weekdays, optionally repeating. onCreate reads "isAdd" and, when editing, the "scheduleVO"
 * extra. initViews then wires the widgets to this activity's listeners, and loadData fills the
 * form and records the current year, month and day. onSaveClicked turns the checked weekdays into
 * one or more saveSchedule calls. Each call stores a ScheduleVo with its alarm time, expands it
 * into per-date tags through buildDateTags and re-arms the next alarm. The picked hour and minute
 * live in static fields shared across instances.
 */
package oms.mmc.xiuxingzhe.remind;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import oms.mmc.app.BaseMMCActivity;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.widget.MMCTopBarView;
import oms.mmc.xiuxingzhe.bean.ScheduleDateTag;
import oms.mmc.xiuxingzhe.bean.ScheduleVo;
import oms.mmc.xiuxingzhe.calendar.LunarCalendar;
import oms.mmc.xiuxingzhe.database.ScheduleRepository;
import oms.mmc.xiuxingzhe.util.Constants;
import oms.mmc.xiuxingzhe.view.DayTimePopupWindow;
import oms.mmc.xiuxingzhe.view.DayTimeView;

public class ScheduleAddActivity extends BaseMMCActivity
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	private LunarCalendar scheduleHelper = null;

	private ScheduleRepository scheduleRepository = null;

	/**
	 * buildDateTags clears and refills this list on each call, then inserts it into the
	 * repository.
	 */
	private ArrayList<ScheduleDateTag> dateTags = new ArrayList();

	/**
	 * Filled in by getCurrentTimeText, which loadData calls. saveSchedule builds alarm dates from
	 * year and month, so it depends on loadData having run.
	 */
	private int year = -1;
	private int month = -1;
	private int day = -1;

	private String[] remindLabels = Constants.reminderLabels;
	private int extraInt1 = 0;
	private int extraInt2 = 0;
	private int extraInt3 = 0;
	private EditText titleEdit;
	private EditText contentEdit;
	private CheckBox remindToggle;
	private CheckBox dayCheckBox2;
	private CheckBox dayCheckBox3;
	private CheckBox dayCheckBox4;
	private CheckBox dayCheckBox5;
	private CheckBox dayCheckBox6;
	private CheckBox dayCheckBox7;
	private CheckBox dayCheckBox1;
	private TextView timeView;
	private View timeSettingView;

	private boolean repeatEnabled = false;
	/**
	 * One flag per weekday: index 0 is Monday and 6 is Sunday. onCheckedChanged keeps it in step
	 * with the check boxes.
	 */
	private boolean[] dayChecked = new boolean[7];

	DayTimePopupWindow timePopup;
	/**
	 * Static, so the picked time is shared by every instance and kept between openings of this
	 * screen. setSelectedTime and getCurrentTimeText write it; saveSchedule reads it.
	 */
	private static int selectedHour = -1;
	private static int selectedMinute = -1;

	private float msPerDay = 8.64E07F;
	private float msPerHour = 3600000;
	private float msPerMinute = 60000;
	/**
	 * True when creating and false when editing editingSchedule. saveSchedule sets it to true
	 * after the first update, and buildDateTags deletes existing tags only while it is false.
	 */
	private boolean isAdd = true;
	private boolean allDaysSelected = true;
	private Calendar calendar = Calendar.getInstance();
	private static ArrayList<String> titleList;
	private ScheduleVo editingSchedule;

	public ScheduleAddActivity()
	{
		this.scheduleHelper = new LunarCalendar();
		this.scheduleRepository = new ScheduleRepository(this);
	}

	/**
	 * Static so that AlarmAlert can re-arm after it rings. Uses CalendarHolder.instance, which
	 * loadData creates, or this method when it is missing.
	 */
	public static void scheduleNextAlarm(Context context)
	{
		ArrayList<ScheduleVo> localArrayList = new ScheduleRepository(context).getAllSchedules();

		if ((localArrayList != null) && (!localArrayList.isEmpty()))
		{
			Calendar localCalendar = Calendar.getInstance();

			localCalendar.setTimeInMillis(System.currentTimeMillis());
			String str = localArrayList.get(0).getScheduleContent();

			long l1 = localArrayList.get(0).getAlartime();

			// pick the earliest alarm that is still in the future
			for (ScheduleVo localScheduleVo : localArrayList)
			{
				if (localScheduleVo.getAlartime() > localCalendar.getTimeInMillis())
				{
					// l1 starts at the first schedule's time. It is replaced when it is already
					// past, or when it is later than a future candidate. Example with now 1000 and
					// times 500, 3000, 2000: 500 is past, so 3000 is taken; then 2000 is earlier
					// and wins.
					if ((l1 < localCalendar.getTimeInMillis()) || (l1 > localScheduleVo.getAlartime()))
					{
						l1 = localScheduleVo.getAlartime();
						str = localScheduleVo.getScheduleContent();
					}
				}
			}

			// If no alarm is in the future, nothing is set. The alarm screen may re-arm in a
			// process where the add screen never ran, so the helper is made here if missing.
			if (CalendarHolder.instance == null)
				CalendarHolder.instance = new AlarmHelper(context.getApplicationContext());
			if (l1 > localCalendar.getTimeInMillis())
				CalendarHolder.instance.setAlarm(32, str, l1);
		}
	}

	/**
	 * Types 0 and 1 give date, time and the type's label, separated by tabs. Type 2 gives a fixed
	 * text prefix and the time, and any other type gives "". Numbers are not padded, so hour 9 and
	 * minute 5 appear as "9:5". remindLabels is indexed before the switch, so typeID must be a
	 * valid index into it.
	 */
	public String formatScheduleLabel(int year, int month, int day, int hour, int minute, int typeID)
	{
		String str2;
		String str = remindLabels[typeID];

		switch (typeID)
		{
		case 0:
			str2 = year + "-" + month + "-" + day + "\t" + hour + ":" + minute + "\t" + str;
			break;
		case 1:
			str2 = year + "-" + month + "-" + day + "\t" + hour + ":" + minute + "\t" + str;
			break;
		case 2:
			str2 = "每周\t" + hour + ":" + minute;
			break;
		default:
			str2 = "";
		}
		return str2;
	}

	public void setSelectedTime(int hour, int minute)
	{
		String timeStr = String.format("%02d:%02d", new Object[] { Integer.valueOf(hour), Integer.valueOf(minute) });
		selectedHour = hour;
		selectedMinute = minute;
		timeView.setText(timeStr);
	}

	/**
	 * SimpleDateFormat parses leniently by default, so an out-of-range day from onSaveClicked,
	 * such as 0 or 32, rolls into the neighbouring month instead of failing. On a parse error the
	 * calendar keeps the current date.
	 */
	public void buildDateTags(int typeID, int tmpYear, int tmpMonth, int tmpDay, int tagID)
	{
		dateTags.clear();
		SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-M-d");
		SimpleDateFormat simpleDateFormat1 = dateFmt;
		String dateStr = tmpYear + "-" + tmpMonth + "-" + tmpDay;
		Calendar calendar = Calendar.getInstance();
		try
		{
			calendar.setTime(simpleDateFormat1.parse(dateStr));
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		if (typeID == 0)
		{
			ScheduleDateTag localScheduleDateTag = new ScheduleDateTag();
			localScheduleDateTag.setYear(calendar.get(1));
			// Calendar months are zero-based, hence the + 1.
			localScheduleDateTag.setMonth(1 + calendar.get(2));
			localScheduleDateTag.setDay(calendar.get(5));
			localScheduleDateTag.setScheduleID(tagID);

			this.dateTags.add(localScheduleDateTag);
		}
		else if (typeID == 1)
		{
			// daily repeat: one tag per day up to about 2049
			int i = 0;

			// The bound is 12*(2049-year)*4*7, inclusive. With ten years left that is 3360, giving
			// 3361 consecutive days, because the first pass adds nothing and tags the start date
			// itself.
			while (i <= 12 * (2049 - tmpYear) * 4 * 7)
			{
				if (i == 0)
					calendar.add(5, 0);
				else {
					calendar.add(5, 1);
				}
				addDateTag(calendar, tagID);
				i++;
			}
		} else if (typeID == 2)
		{
			// weekly repeat: one tag per week up to about 2049
			int j = 0;

			while (j <= 12 * (2049 - tmpYear) * 4)
			{
				// Adding one to WEEK_OF_MONTH moves the date by seven days. With ten years left
				// this loop makes 481 weekly tags.
				if (j == 0)
					calendar.add(4, 0);
				else
					calendar.add(4, 1);
				addDateTag(calendar, tagID);
				j++;
			}
		}

		// When editing, the old tags of this schedule id are deleted first, so the rebuilt set
		// replaces them rather than adding to them.
		if (!isAdd)
			this.scheduleRepository.deleteDateTags(tagID);
		this.scheduleRepository.insertDateTags(this.dateTags);
	}

	/**
	 * paramInt1 is the day of the month, paramInt2 the repeat type (0 once, 1 daily, 2 weekly) and
	 * inTypeIDStr the title. The alarm time is parsed from this.year, this.month, that day and the
	 * static hour and minute. If parsing fails it stays 0, which is in the past, so
	 * scheduleNextAlarm never picks it.
	 */
	public void saveSchedule(int paramInt1, int paramInt2, String inTypeIDStr, String inContentStr)
	{
		String schedleLabel;
		long l = 0L;

		SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyy-M-d H:m:s");
		String str = this.year + "-" + this.month + "-" + paramInt1 + " " + selectedHour + ":" + selectedMinute + ":0";
		try
		{
			l = localSimpleDateFormat.parse(str).getTime();
		}
		catch (ParseException localParseException)
		{
			localParseException.printStackTrace();
		}
		schedleLabel = formatScheduleLabel(this.year, this.month, paramInt1, selectedHour, selectedMinute, paramInt2);

		if (isAdd)
		{
			ScheduleVo localScheduleVO = new ScheduleVo();
			localScheduleVO.setScheduleTypeID(inTypeIDStr);
			localScheduleVO.setRemindID(paramInt2);
			localScheduleVO.setScheduleDate(schedleLabel);
			localScheduleVO.setTime(selectedHour + ":" + selectedMinute);
			localScheduleVO.setScheduleContent(inContentStr);
			localScheduleVO.setAlartime(l);

			// The id returned by the insert links the new date tags to this schedule.
			int k = this.scheduleRepository.insertSchedule(localScheduleVO);

			String[] arrayOfString = new String[1];
			arrayOfString[0] = String.valueOf(k);

			buildDateTags(paramInt2, this.year, this.month, paramInt1, k);

			Toast.makeText(this, getResources().getString(R.string.xiuxing_save_successed), Toast.LENGTH_SHORT).show();
		}
		else
		{
			// The title is stored in the ScheduleTypeID field, which loadData reads back into the
			// title box.
			this.editingSchedule.setScheduleTypeID(inTypeIDStr);
			this.editingSchedule.setRemindID(paramInt2);

			this.editingSchedule.setScheduleDate(schedleLabel);

			this.editingSchedule.setTime(selectedHour + ":" + selectedMinute);
			this.editingSchedule.setScheduleContent(inContentStr);
			this.editingSchedule.setAlartime(l);
			this.scheduleRepository.updateSchedule(this.editingSchedule);

			buildDateTags(paramInt2, this.year, this.month, paramInt1, this.editingSchedule.getScheduleID());
			// Further checked days in the same save become new schedules.
			this.isAdd = true;

			Toast.makeText(this, getResources().getString(R.string.xiuxing_modify_successed), Toast.LENGTH_SHORT).show();
		}

		scheduleNextAlarm(this);
		// Calling finish does not stop the loop in onSaveClicked, so every checked day is still
		// saved before the screen closes.
		finish();
	}

	public void addDateTag(Calendar inCalendar, int inID)
	{
		ScheduleDateTag localScheduleDateTag = new ScheduleDateTag();
		localScheduleDateTag.setYear(inCalendar.get(1));
		localScheduleDateTag.setMonth(1 + inCalendar.get(2));
		localScheduleDateTag.setDay(inCalendar.get(5));
		localScheduleDateTag.setScheduleID(inID);

		this.dateTags.add(localScheduleDateTag);
	}

	@Override
	protected void setupTopBar(MMCTopBarView inTopBarView)
	{
		super.setupTopBar(inTopBarView);
		View localView = LayoutInflater.from(this).inflate(R.layout.xiuxing_title_icon_layout, null);
		TextView localTextView = (TextView) localView.findViewById(R.id.xiuxing_app_title_text);
		localTextView.setText(getString(R.string.xiuxing_custtom_remind_head_title));

		inTopBarView.getLeftLayout().addView(localView);
	}

	@Override
	protected void setupSaveButton(Button inSaveBtn)
	{
		inSaveBtn.setBackgroundResource(R.drawable.xiuxing_save_btn);
		inSaveBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View paramAnonymousView)
			{
				onSaveClicked();
			}
		});
	}

	public void initViews()
	{
		titleEdit = ((EditText) findViewById(R.id.xiuxing_remind_cusstom_title));
		contentEdit = ((EditText) findViewById(R.id.xiuxing_remind_cusstom_content));

		remindToggle = ((CheckBox) findViewById(R.id.xiuxing_custtom_remind_setting));
		// The day boxes are bound as dayCheckBox2 to dayCheckBox7 on time_1 to time_6 and
		// dayCheckBox1 on time_7. Together with loadData's weekday switch, this makes time_1
		// Monday and time_7 Sunday.
		dayCheckBox2 = ((CheckBox) findViewById(R.id.xiuxing_custtom_time_1));
		dayCheckBox3 = ((CheckBox) findViewById(R.id.xiuxing_custtom_time_2));
		dayCheckBox4 = ((CheckBox) findViewById(R.id.xiuxing_custtom_time_3));

		dayCheckBox5 = ((CheckBox) findViewById(R.id.xiuxing_custtom_time_4));
		dayCheckBox6 = ((CheckBox) findViewById(R.id.xiuxing_custtom_time_5));
		dayCheckBox7 = ((CheckBox) findViewById(R.id.xiuxing_custtom_time_6));
		dayCheckBox1 = ((CheckBox) findViewById(R.id.xiuxing_custtom_time_7));

		timeView = ((TextView) findViewById(R.id.xiuxing_remind_setting_time));
		timeSettingView = findViewById(R.id.xiuxing_remind_setting_view);
		// Listeners are attached before loadData checks today's box, so that setChecked call also
		// sets the matching dayChecked entry.
		remindToggle.setOnCheckedChangeListener(this);
		dayCheckBox2.setOnCheckedChangeListener(this);
		dayCheckBox3.setOnCheckedChangeListener(this);
		dayCheckBox4.setOnCheckedChangeListener(this);
		dayCheckBox5.setOnCheckedChangeListener(this);
		dayCheckBox6.setOnCheckedChangeListener(this);
		dayCheckBox7.setOnCheckedChangeListener(this);
		dayCheckBox1.setOnCheckedChangeListener(this);

		timeSettingView.setOnClickListener(this);
		timePopup = new DayTimePopupWindow(this, new DayTimeView.OnTimeSetListener()
		{
			public void onTimeSet(DayTimeView inDayTimeerView, int inHour, int inMinute)
			{
				setSelectedTime(inHour, inMinute);
			}
		});
	}

	public void loadData()
	{
		CalendarHolder.instance = new AlarmHelper(this);
		if ((!isAdd) && (this.editingSchedule != null)){
			this.titleEdit.setText(this.editingSchedule.getScheduleTypeID());
			this.contentEdit.setText(this.editingSchedule.getScheduleContent());
			this.timeView.setText(this.editingSchedule.getTime());
		}
		// This overwrites any text set above. In edit mode getCurrentTimeText returns the stored
		// time zero-padded, and in both modes it also sets year, month, day and the static hour
		// and minute.
		this.timeView.setText(getDefaultTime());

		// Index 0 is Sunday and checks dayCheckBox1 (time_7); indexes 1 to 6 check Monday to
		// Saturday.
		switch (getCurrentWeekdayIndex())
		{
			case 0:
				this.dayCheckBox1.setChecked(true);
				break;
			case 1:
				this.dayCheckBox2.setChecked(true);
				break;
			case 2:
				this.dayCheckBox3.setChecked(true);
				break;
			case 3:
				this.dayCheckBox4.setChecked(true);
				break;
			case 4:
				this.dayCheckBox5.setChecked(true);
				break;
			case 5:
				this.dayCheckBox6.setChecked(true);
				break;
			case 6:
				this.dayCheckBox7.setChecked(true);
		}
	}

	public String getDefaultTime()
	{
		return getCurrentTimeText();
	}

	public void onSaveClicked()
	{
		int i = getCurrentWeekdayIndex();
		String str1 = this.titleEdit.getText().toString();
		String str2 = this.contentEdit.getText().toString();
		if ((TextUtils.isEmpty(str1)) || (TextUtils.isEmpty(str2)))
		{
			Toast.makeText(this, getString(R.string.xiuxing_remind_custtom_empty_tip), Toast.LENGTH_SHORT).show();
		}
		else
		{
			// allDaysSelected starts true and is only cleared here. Once one save finds an
			// unchecked day, it stays false for this instance.
			for (int j = 0; j < this.dayChecked.length; j++)
			{
				if (!this.dayChecked[j])
					this.allDaysSelected = false;
			}

			// With all seven days checked and repeat on, a single daily schedule (type 1) starting
			// today stands in for the seven. Otherwise each checked day gets a weekly (type 2) or
			// one-off (type 0) schedule.
			if ((this.allDaysSelected) && (this.repeatEnabled))
			{
				saveSchedule(getCurrentDayOfMonth(), 1, str1, str2);
			}
			else
			{
				int k = 0;

				// save one schedule per checked weekday, dated within the current week
				while (k < this.dayChecked.length)
				{
					if (this.dayChecked[k])
					{
						// Sunday (0) becomes 7, so the week runs Monday to Sunday, and the day is
						// today + k + 1 - i. Example: on a Wednesday (i = 3) that is the 10th,
						// Monday (k = 0) gives 8 and Friday (k = 4) gives 12. Results outside the
						// month roll over through lenient parsing.
						if (i == 0)
							i = 7;
						if (this.repeatEnabled)
							saveSchedule(1 + k + getCurrentDayOfMonth() - i, 2, str1, str2);
						else {
							saveSchedule(1 + k + getCurrentDayOfMonth() - i, 0, str1, str2);
						}
					}
					k++;
				}
			}
		}
	}

	/**
	 * Always refreshes year, month and day from the clock. In add mode it takes the current hour
	 * and minute. In edit mode it parses the stored "H:m" time, so "9:5" becomes "09:05". It
	 * returns null when editing without a schedule.
	 */
	public String getCurrentTimeText()
	{
		Date localDate = new Date();
		Calendar localCalendar = Calendar.getInstance();
		localCalendar.setTime(localDate);
		this.year = localCalendar.get(1);
		this.month = (localCalendar.get(2) + 1);
		this.day = localCalendar.get(5);

		if(isAdd)
		{
			selectedHour = localCalendar.get(Calendar.HOUR_OF_DAY);
			selectedMinute = localCalendar.get(Calendar.MINUTE);

			return String.format("%02d:%02d", new Object[] { Integer.valueOf(selectedHour), Integer.valueOf(selectedMinute) });
		}
		else
		{
			if(editingSchedule!= null)
			{
				String time = editingSchedule.getTime();
				String[] times =  time.split(":");
				// A save without re-picking keeps the stored time.
				selectedHour = Integer.valueOf(times[0]);
				selectedMinute = Integer.valueOf(times[1]);

				return String.format("%02d:%02d", new Object[] { Integer.valueOf(times[0]), Integer.valueOf(times[1]) });
			}
		}
		return null;
	}

	public int getCurrentDayOfMonth()
	{
		Date localDate = new Date();
		Calendar localCalendar = Calendar.getInstance();
		localCalendar.setTime(localDate);
		return localCalendar.get(5);
	}

	/**
	 * Calendar.DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so this returns 0 for Sunday up
	 * to 6 for Saturday. Each call also sets the process-wide default locale to Locale.CHINA.
	 */
	public int getCurrentWeekdayIndex()
	{
		Locale.setDefault(Locale.CHINA);
		Date localDate = new Date();
		Calendar localCalendar = Calendar.getInstance();
		localCalendar.setTime(localDate);
		return -1 + localCalendar.get(7);
	}

	@Override
	public void onCheckedChanged(CompoundButton inButtonView, boolean inChecked)
	{
		// The repeat toggle sets repeatEnabled, and the boxes time_1 to time_7 set dayChecked[0]
		// to dayChecked[6].
		int i = inButtonView.getId();
		if (i == R.id.xiuxing_custtom_remind_setting)
			if (inChecked)
				this.repeatEnabled = true;
			else
				this.repeatEnabled = false;
		else if (i == R.id.xiuxing_custtom_time_1)
			if (inChecked)
				this.dayChecked[0] = true;
			else
				this.dayChecked[0] = false;
		else if (i == R.id.xiuxing_custtom_time_2)
			if (inChecked)
				this.dayChecked[1] = true;
			else
				this.dayChecked[1] = false;
		else if (i == R.id.xiuxing_custtom_time_3)
			if (inChecked)
				this.dayChecked[2] = true;
			else
				this.dayChecked[2] = false;
		else if (i == R.id.xiuxing_custtom_time_4)
			if (inChecked)
				this.dayChecked[3] = true;
			else
				this.dayChecked[3] = false;
		else if (i == R.id.xiuxing_custtom_time_5)
			if (inChecked)
				this.dayChecked[4] = true;
			else
				this.dayChecked[4] = false;
		else if (i == R.id.xiuxing_custtom_time_6)
			if (inChecked)
				this.dayChecked[5] = true;
			else
				this.dayChecked[5] = false;
		else if (i == R.id.xiuxing_custtom_time_7)
			if (inChecked)
				this.dayChecked[6] = true;
			else
				this.dayChecked[6] = false;
	}

	@Override
	public void onClick(View inViewClick)
	{
		// Only the time row is registered with this handler; it opens the time picker.
		if (inViewClick.getId() == R.id.xiuxing_remind_setting_view)
			timePopup.show(getWindow().getDecorView(), 80, 0, 0);
	}

	@Override
	protected void onCreate(Bundle inState)
	{
		super.onCreate(inState);
		setContentView(R.layout.xiuxing_remind_custtom);

		Intent localIntent = getIntent();
		// When the extra is absent, the field's initial true is kept. When it is false, the
		// "scheduleVO" extra supplies the schedule that is edited and updated.
		this.isAdd = localIntent.getBooleanExtra("isAdd", this.isAdd);
		if (!this.isAdd)
			this.editingSchedule = ((ScheduleVo) localIntent.getSerializableExtra("scheduleVO"));
		initViews();
		loadData();
	}
}
