/*
 * Edits one of four fixed reminders, chosen by the "remind_flags" intent extra (0 to 3). Each
 * reminder is backed by an enabled flag and an "H:mm" time string in PreferenceStore. onCreate
 * wires the views, then loadSettings copies the stored values into the hour, minute and
 * remindEnabled fields and the widgets. The time popup and the check box update those fields while
 * the user edits. saveRemindSetting writes the fields back on the save button, in onPause and in
 * onDestroy, so the current edits are kept whichever way the screen is left.
 */
package oms.mmc.xiuxingzhe.remind;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import oms.mmc.app.BaseMMCActivity;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.widget.MMCTopBarView;
import oms.mmc.xiuxingzhe.util.PreferenceStore;
import oms.mmc.xiuxingzhe.view.DayTimePopupWindow;
import oms.mmc.xiuxingzhe.view.DayTimeView;

public class RemindSettingActivity extends BaseMMCActivity
{
	private Intent intent;
	private View settingView;
	private TextView timeView;
	private CheckBox remindCheckBox;
	/**
	 * Chooses which preference pair is read and written. It stays -1 when the extra is absent; for
	 * -1, or any id outside 0 to 3, the load and save methods touch no preference.
	 */
	private int remindId = -1;

	private boolean remindEnabled = false;
	private int hour = 0;
	private int minute = 0;
	DayTimePopupWindow dayTimePopup;

	/**
	 * Besides reading the stored time, this logs one analytics event per reminder kind through
	 * MobclickAgent. It returns null for ids outside 0 to 3.
	 */
	public String getRemindTimeText(int inRemindID)
	{
		String time = null;
		if (inRemindID == 0)
		{
			MobclickAgent.onEvent(this, "richeng", "礼佛设置提醒");
			time = PreferenceStore.getPushLifoTime(this);
		}
		else if (inRemindID == 1)
		{
			MobclickAgent.onEvent(this, "richeng", "禅坐设置提醒");
			time = PreferenceStore.getPushChanzuoTime(this);
		}
		else if (inRemindID == 2)
		{
			MobclickAgent.onEvent(this, "richeng", "早课提醒");
			time = PreferenceStore.getPushZaokeTime(this);
		}
		else if (inRemindID == 3)
		{
			MobclickAgent.onEvent(this, "richeng", "晚课提醒");
			time = PreferenceStore.getPushWankeTime(this);
		}
		return time;
	}

	public void updateTimeDisplay(int inID, int inHour, int inMinute)
	{
		// Minutes are zero-padded and hours are not, so 7 and 5 give "7:05". That is the same
		// shape saveRemindSetting writes and loadSettings splits at ":".
		String str = String.format("%02d", new Object[] { Integer.valueOf(inMinute) });
		timeView.setText(inHour + ":" + str);
		hour = inHour;
		minute = inMinute;
	}

	@Override
	protected void setupTopBar(MMCTopBarView paramTopBarView)
	{
		super.setupTopBar(paramTopBarView);
		View localView = LayoutInflater.from(this).inflate(R.layout.xiuxing_title_icon_layout, null);
		TextView localTextView = (TextView) localView.findViewById(R.id.xiuxing_app_title_text);
		localTextView.setText(getString(R.string.xiuxing_remind_title));

		paramTopBarView.getLeftLayout().addView(localView);
	}

	/**
	 * Writes both the flag and the time of the chosen reminder in one call. The return value is
	 * simply the flag passed in.
	 */
	public boolean saveRemindSetting(int inRemindId, boolean inRemindEnalbed, int inRemindHour, int inRemindMinute)
	{
		String timeStr = inRemindHour + ":" + String.format("%02d", new Object[] { Integer.valueOf(inRemindMinute) });

		if (inRemindId == 0)
		{
			PreferenceStore.setPushLifoEnabled(this, inRemindEnalbed);
			PreferenceStore.setPushLifoTime(this, timeStr);
		}
		else if (inRemindId == 1)
		{
			PreferenceStore.setPushChanzuoEnabled(this, inRemindEnalbed);
			PreferenceStore.setPushChanzuoTime(this, timeStr);
		}
		else if (inRemindId == 2)
		{
			PreferenceStore.setPushZaokeEnabled(this, inRemindEnalbed);
			PreferenceStore.setPushZaokeTime(this, timeStr);
		}
		else if (inRemindId == 3)
		{
			PreferenceStore.setPushWankeEnabled(this, inRemindEnalbed);
			PreferenceStore.setPushWankeTime(this, timeStr);
		}

		return inRemindEnalbed;
	}

	@Override
	protected void setupSaveButton(Button paramButton)
	{
		super.setupSaveButton(paramButton);
		paramButton.setBackgroundResource(R.drawable.xiuxing_save_btn);
		paramButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View inSaveBtnView)
			{
				saveRemindSetting(remindId, remindEnabled, hour, minute);
				finish();
			}
		});
	}

	/**
	 * Returns false for ids outside 0 to 3.
	 */
	public boolean loadRemindEnabled(int inRemindId)
	{
		boolean enanbled = false;

		if (inRemindId == 0)
		{
			enanbled = PreferenceStore.isPushLifoEnabled(this);
		}
		else if (inRemindId == 1)
		{
			enanbled = PreferenceStore.isPushChanzuoEnabled(this);
		}
		else if (inRemindId == 2)
		{
			enanbled = PreferenceStore.isPushZaokeEnabled(this);
		}
		else if (inRemindId == 3)
		{
			enanbled = PreferenceStore.isPushWankeEnabled(this);
		}

		return enanbled;
	}

	public void initViews()
	{
		settingView = findViewById(R.id.xiuxing_remind_setting_view);
		timeView = (TextView) findViewById(R.id.xiuxing_remind_setting_time);

		// dayTimePopup is created further down this method; the click can only come after
		// initViews has finished.
		settingView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View inSettingViewClick)
			{
				dayTimePopup.show(getWindow().getDecorView(), 80, 0, 0);
			}
		});
		remindCheckBox = ((CheckBox) findViewById(R.id.xiuxing_remind_setting));

		// Registered before loadSettings calls setChecked, so that call also passes through here
		// and sets remindEnabled to the stored value again.
		remindCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton inButtonView, boolean inChecked)
			{
				remindEnabled = (!inChecked ? false : true);
			}
		});
		dayTimePopup = new DayTimePopupWindow(this, new DayTimeView.OnTimeSetListener()
		{
			public void onTimeSet(DayTimeView inDayTimeerView, int inHour, int inMinute)
			{
				updateTimeDisplay(remindId, inHour, inMinute);
			}
		});
	}

	/**
	 * Splits the stored time at ":", so "21:30" gives hour 21 and minute 30. This must run after
	 * initViews, because it writes to timeView and remindCheckBox.
	 */
	public void loadSettings()
	{
		String remindTime = getRemindTimeText(remindId);
		hour = Integer.valueOf(remindTime.split(":")[0]);
		minute = Integer.valueOf(remindTime.split(":")[1]);
		timeView.setText(remindTime);
		remindEnabled = loadRemindEnabled(remindId);
		remindCheckBox.setChecked(remindEnabled);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiuxing_remind_setting);
		this.intent = getIntent();

		// A missing extra and an explicit -1 both leave remindId at its default of -1.
		if (intent.getIntExtra("remind_flags", -1) != -1)
		{
			this.remindId = intent.getIntExtra("remind_flags", -1);
		}
		initViews();
		loadSettings();
	}

	@Override
	protected void onDestroy()
	{
		// Saving here as well as in onPause means the last field values are written even when the
		// screen closes without the save button.
		saveRemindSetting(remindId, remindEnabled, hour, minute);
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		saveRemindSetting(remindId, remindEnabled, hour, minute);
		super.onPause();
	}

}
