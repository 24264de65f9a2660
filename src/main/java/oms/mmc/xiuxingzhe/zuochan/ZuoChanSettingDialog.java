/*
 * Runs the settings screen for a sitting-meditation session. The user picks one of three sitting
 * modes by swiping a three-page pager or tapping the previous/next arrows. A duration comes from
 * five preset buttons or a custom minute entry in a popup, and a teaching option can be toggled.
 * initView restores mode, teaching flag and duration from SharedPrefs, and confirm writes them
 * back before starting the session activity. mode and timeSeconds are shared by the pager
 * listener, the click handler and the popup's dismiss listener, and updateMode or
 * updateTimeSelectVisibility must follow each change so the labels stay in step.
 */
package oms.mmc.xiuxingzhe.zuochan;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.ui.adapter.DatePagerAdapter;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.util.CommonUtils;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.util.DebugLog;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;

/**
 * 设置dialog
 */
public class ZuoChanSettingDialog extends BaseZuoChanDialog implements
		View.OnClickListener {
	/**
	 * Taken from the launching intent, defaulting to 0; only the value 65 makes Cancel and Back
	 * send the exit broadcast before finishing.
	 */
	int requestCode;
	ViewPager viewPager;
	DatePagerAdapter pagerAdapter;
	ImageView personBgLow;
	ImageView personBgMid;
	ImageView personBgHigh;
	RelativeLayout modeLayout;

	// 0-三坐盘，1-单盘，2-双盘
	int mode = 0;

	TextView modeText;
	TextView roleText;

	LinearLayout prevView;
	LinearLayout nextView;

	Button timeButton1;
	Button timeButton2;
	Button timeButton3;
	Button timeButton4;
	Button timeButton5;
	Button timeButton6;
	ImageView openTeachIcon;

	Button cancelButton;
	Button confirmButton;
	boolean openTeachMode;

	TextView timeSelectText;

	/**
	 * Filled in initView in the order low, mid, high, so a page's index is also its mode number.
	 */
	private List<View> pageViews = new ArrayList<View>();

	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zuochan_setting);
		initView();
	}

	private void initView() {
		requestCode = getIntent().getIntExtra("requestCode", 0);
		viewPager = (ViewPager) findViewById(R.id.viewpager);

		// All three pages inflate the same layout and differ only in the person image, so every
		// background has the id iv_bg and onClick handles the three with one branch.
		View pager1 = getLayoutInflater().inflate(R.layout.pager_person, null);
		personBgLow = (ImageView) pager1.findViewById(R.id.iv_bg);
		personBgLow.setOnClickListener(this);
		ImageView person1 = (ImageView) pager1.findViewById(R.id.iv_person);
		person1.setImageResource(R.drawable.person_low);
		pageViews.add(pager1);

		View pager2 = getLayoutInflater().inflate(R.layout.pager_person, null);
		personBgMid = (ImageView) pager2.findViewById(R.id.iv_bg);
		personBgMid.setOnClickListener(this);
		ImageView person2 = (ImageView) pager2.findViewById(R.id.iv_person);
		person2.setImageResource(R.drawable.person_mid);
		pageViews.add(pager2);

		View pager3 = getLayoutInflater().inflate(R.layout.pager_person, null);
		personBgHigh = (ImageView) pager3.findViewById(R.id.iv_bg);
		personBgHigh.setOnClickListener(this);
		ImageView person3 = (ImageView) pager3.findViewById(R.id.iv_person);
		person3.setImageResource(R.drawable.person_high);
		pageViews.add(pager3);

		pagerAdapter = new DatePagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				// Swiping sets mode straight from the page index, which works only because the
				// pages were added in mode order 0, 1, 2.
				mode = index;
				updateMode();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		modeLayout = (RelativeLayout) findViewById(R.id.rl_mode);
		modeLayout.setOnClickListener(this);
		modeText = (TextView) findViewById(R.id.tv_mode);
		roleText = (TextView) findViewById(R.id.tv_role);

		prevView = (LinearLayout) findViewById(R.id.iv_prev);
		nextView = (LinearLayout) findViewById(R.id.iv_next);
		timeButton1 = (Button) findViewById(R.id.btn_time_1);
		timeButton2 = (Button) findViewById(R.id.btn_time_2);
		timeButton3 = (Button) findViewById(R.id.btn_time_3);
		timeButton4 = (Button) findViewById(R.id.btn_time_4);
		timeButton5 = (Button) findViewById(R.id.btn_time_5);
		timeButton6 = (Button) findViewById(R.id.btn_time_6);
		openTeachIcon = (ImageView) findViewById(R.id.btn_open_teach);

		cancelButton = (Button) findViewById(R.id.btn_cancel);
		confirmButton = (Button) findViewById(R.id.btn_confirm);

		prevView.setOnClickListener(this);
		nextView.setOnClickListener(this);
		timeButton1.setOnClickListener(this);
		timeButton2.setOnClickListener(this);
		timeButton3.setOnClickListener(this);
		timeButton4.setOnClickListener(this);
		timeButton5.setOnClickListener(this);
		timeButton6.setOnClickListener(this);
		openTeachIcon.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		timeSelectText = (TextView) findViewById(R.id.tv_time_select);

		// 三坐盘。0：表示三坐盘，1.表示单盘，2.表示双盘
		mode = SharedPrefs.getInt("zuochan_mode", 0);
		// The jump is unanimated, and a restored mode of 0 leaves the pager where it already is,
		// so the listener may not fire; updateMode is therefore called explicitly below.
		viewPager.setCurrentItem(mode, false);
		openTeachMode = SharedPrefs.getBoolean("is_open_teach", true);
		updateMode();
		updateOpenTeachIcon();

		// The duration is stored in seconds and mapped back to a preset, e.g. 900 selects button
		// 3. Any other positive value, e.g. 2700, is shown on the sixth button as 45 plus the
		// minute suffix. A value of 0 selects nothing, so confirm will refuse to start.
		timeSeconds = SharedPrefs.getInt("zuochan_time", 0);
		if (timeSeconds == 300) {
			selectTime(1);
		} else if (timeSeconds == 600) {
			selectTime(2);
		} else if (timeSeconds == 900) {
			selectTime(3);
		} else if (timeSeconds == 1200) {
			selectTime(4);
		} else if (timeSeconds == 1800) {
			selectTime(5);
		} else {
			if (timeSeconds > 0) {
				timeButton6.setSelected(true);
				timeButton6.setText(timeSeconds / 60 + getString(R.string.minute));
			}
		}
	}

	/**
	 * Clears all six buttons first so at most one ends up selected. Indexes 1 to 5 set their
	 * preset seconds and refresh the hint. Index 6 only opens the popup, leaving every button off
	 * and timeSeconds unchanged until the popup is dismissed. Any other index just clears.
	 */
	private void selectTime(int index) {
		timeButton1.setSelected(false);
		timeButton2.setSelected(false);
		timeButton3.setSelected(false);
		timeButton4.setSelected(false);
		timeButton5.setSelected(false);
		timeButton6.setSelected(false);
		switch (index) {
		case 1:
			timeSeconds = 5 * 60;
			timeButton1.setSelected(true);
			break;
		case 2:
			timeSeconds = 10 * 60;
			timeButton2.setSelected(true);
			break;
		case 3:
			timeSeconds = 15 * 60;
			timeButton3.setSelected(true);
			break;
		case 4:
			timeSeconds = 20 * 60;
			timeButton4.setSelected(true);
			break;
		case 5:
			timeSeconds = 30 * 60;
			timeButton5.setSelected(true);
			break;
		case 6:
			// The popup is built on first use and reused afterwards, so its input keeps the last
			// entered text.
			if (timePopup == null) {
				initTimePopup();
			}
			showPopupAtButton();
			return;
		default:
			return;
		}
		// Reached only by the five presets; the custom path refreshes the hint from its dismiss
		// listener instead.
		updateTimeSelectVisibility();
	}

	private void updateOpenTeachIcon() {
		if (openTeachMode) {
			openTeachIcon.setImageResource(R.drawable.open_icon);
		} else {
			openTeachIcon.setImageResource(R.drawable.close_icon);
		}
	}

	@Override
	public void onClick(View v) {
		// Branches up to Confirm return early. The six time branches fall through to the end after
		// logging an analytics event naming the chosen duration.
		if (v.getId() == R.id.btn_open_teach) {
			MobclickAgent.onEvent(ZuoChanSettingDialog.this, "zuochan start",
					"开始坐禅教学模式");
			// Toggled only in memory; the flag reaches SharedPrefs when confirm runs.
			openTeachMode = !openTeachMode;
			updateOpenTeachIcon();
			return;
		} else if (v.getId() == R.id.iv_bg) {
			openExplain();
			MobclickAgent.onEvent(ZuoChanSettingDialog.this, "zuochan start",
					"点击教学");
			return;
		} else if (v.getId() == R.id.rl_mode) {
			openExplain();
			return;
		} else if (v.getId() == R.id.iv_prev) {
			// Wraps around, so previous from 0 goes to 2 and next from 2 goes back to 0, matching
			// the three pages.
			mode = mode - 1;
			if (mode < 0) {
				mode = 2;
			}
			viewPager.setCurrentItem(mode, true);
			updateMode();
			return;
		} else if (v.getId() == R.id.iv_next) {
			mode = mode + 1;
			if (mode > 2) {
				mode = 0;
			}
			viewPager.setCurrentItem(mode, true);
			updateMode();
			return;
		} else if (v.getId() == R.id.btn_cancel) {
			DebugLog.log("Activity", "requestCode=" + requestCode);
			// Sends the exit broadcast only for request code 65; the same check is repeated in
			// onKeyDown for the Back key.
			if (requestCode == 65) {
				Intent intent = new Intent("ACTION_EXIT_ZUOCHAN");
				intent.putExtra("exit_zuochan", true);
				sendBroadcast(intent);
			}
			finish();
			return;
		} else if (v.getId() == R.id.btn_confirm) {
			confirm();
			return;
		} else if (v.getId() == R.id.btn_time_1) {
			selectTime(1);
			MobclickAgent.onEvent(ZuoChanSettingDialog.this, "zuochan time",
					"5分钟");
		} else if (v.getId() == R.id.btn_time_2) {
			selectTime(2);
			MobclickAgent.onEvent(ZuoChanSettingDialog.this, "zuochan time",
					"10分钟");
		} else if (v.getId() == R.id.btn_time_3) {
			selectTime(3);
			MobclickAgent.onEvent(ZuoChanSettingDialog.this, "zuochan time",
					"15分钟");
		} else if (v.getId() == R.id.btn_time_4) {
			selectTime(4);
			MobclickAgent.onEvent(ZuoChanSettingDialog.this, "zuochan time",
					"20分钟");
		} else if (v.getId() == R.id.btn_time_5) {
			selectTime(5);
			MobclickAgent.onEvent(ZuoChanSettingDialog.this, "zuochan time",
					"30分钟");
		} else if (v.getId() == R.id.btn_time_6) {
			selectTime(6);
			MobclickAgent.onEvent(ZuoChanSettingDialog.this, "zuochan time",
					"自定义");
		}
	}

	/**
	 * Passes the current mode as curMode so the explanation screen opens on the sitting mode being
	 * shown.
	 */
	private void openExplain() {
		Bundle extras = new Bundle();
		extras.putInt("curMode", mode);
		openActivityWithExtras(ActionExplainActivity.class, extras);
	}

	/**
	 * 点击开始坐禅
	 */
	private void confirm() {
		// Starting depends on a button's selected state, not on timeSeconds. Opening the custom
		// popup therefore blocks confirm until a valid entry selects the sixth button again.
		if (!timeButton1.isSelected() && !timeButton2.isSelected()
				&& !timeButton3.isSelected() && !timeButton4.isSelected()
				&& !timeButton5.isSelected() && !timeButton6.isSelected()) {
			shakeTimeSelect();
		} else {
			SharedPrefs.putInt("zuochan_time", timeSeconds);
			SharedPrefs.putInt("zuochan_mode", mode);
			SharedPrefs.putBoolean("is_open_teach", openTeachMode);
			openActivity(ZuoChanProcessActivity.class);
			finish();
		}
	}

	/**
	 * A mode outside 0 to 2 matches no case and leaves both labels unchanged.
	 */
	private void updateMode() {
		switch (mode) {
		case 0:
			modeText.setText(R.string.mode_sanzuo);
			roleText.setText(R.string.mode_low);
			break;
		case 1:
			modeText.setText(R.string.mode_danpan);
			roleText.setText(R.string.mode_mid);
			break;
		case 2:
			modeText.setText(R.string.mode_shuangpan);
			roleText.setText(R.string.mode_high);
			break;
		}
	}

	/**
	 * The hint is hidden once any positive duration is set. INVISIBLE keeps its space, so the
	 * layout does not shift.
	 */
	private void updateTimeSelectVisibility() {
		if (timeSeconds > 0) {
			timeSelectText.setVisibility(View.INVISIBLE);
		} else {
			timeSelectText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reused on every popup show instead of allocating a new array and rectangle each time.
	 */
	private final int[] location = new int[2];
	private Rect screenRect = new Rect();

	private void showPopupAtButton() {
		View v = timeButton6;
		v.getLocationOnScreen(location);
		screenRect.set(location[0], location[1], location[0] + v.getWidth(),
				location[1] + v.getHeight());

		// The popup sits just below the sixth button, shifted 20 pixels left. A button at (400,
		// 900) with height 60 puts the popup at (380, 960).
		timePopup.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - 20,
				location[1] + v.getHeight());
	}

	private PopupWindow timePopup;

	int timeSeconds = 0;

	private EditText timeInput;

	/**
	 * The text watcher rejects bad input while typing, and the dismiss listener commits a valid
	 * entry. Closing the popup is therefore what applies a custom duration.
	 */
	public void initTimePopup() {
		View contentView = getLayoutInflater().inflate(
				R.layout.pop_zuochan_time, null);
		timeInput = (EditText) contentView.findViewById(R.id.et_time);
		timeInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Empty text is ignored so the field can be cleared. Non-numeric text or a number
				// over 6000 shows a toast and clears the field. That clearing re-enters this
				// watcher, which then returns at the empty check.
				String text = editable.toString();
				if (CommonUtils.isNullOrEmpty(text)) {
					return;
				}
				if (CommonUtils.isNumeric(text)) {
					DebugLog.log("Activity", "是数字 text=" + text);
					int seconds = Integer.valueOf(text);
					if (seconds > 6000) {
						String str6 = String.format(
								getString(R.string.atmost_input_minute), 6000);
						showToast(str6);
						timeInput.setText("");
					}
				} else {
					showToast(R.string.input_number);
					timeInput.setText("");
					DebugLog.log("Activity", "不是数字");
				}
			}
		});
		// Width is 200 dp converted to pixels and height wraps the content. The final true makes
		// the popup focusable so the input can receive the soft keyboard.
		timePopup = new PopupWindow(contentView,
				CommonUtils.dpToPx(this, 200.0F), LayoutParams.WRAP_CONTENT, true);
		timePopup.setFocusable(true);
		timePopup.setOutsideTouchable(true);
		timePopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		timePopup
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// On older platform versions, the popup dismisses on an outside touch or Back only when it
		// has a background drawable.
		timePopup.setBackgroundDrawable(new BitmapDrawable());
		timePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Checks in order: empty shakes the hint, non-numeric shows a toast, over 6000
				// shows the limit toast, and zero shakes. Each of these returns with the sixth
				// button and timeSeconds untouched.
				String text = timeInput.getText().toString();
				if (CommonUtils.isNullOrEmpty(text)) {
					shakeTimeSelect();
					return;
				}
				if (!CommonUtils.isNumeric(text)) {
					showToast(R.string.input_number);
					return;
				}

				try {
					int seconds = Integer.valueOf(text);
					if (seconds > 6000) {
						String str6 = String.format(
								getString(R.string.atmost_input_minute), 6000);
						showToast(str6);
						return;
					}
					if (seconds == 0) {
						shakeTimeSelect();
						return;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					String str6 = String.format(
							getString(R.string.atmost_input_minute), 6000);
					showToast(str6);
					return;
				}

				if (!CommonUtils.isNullOrEmpty(text)) {
					timeButton6.setSelected(true);
					timeButton6.setText(text + getString(R.string.minute));
					// The entered number is taken as minutes and stored as seconds, so "45"
					// becomes 2700. Only a non-empty numeric value from 1 to 6000 reaches
					// this point.
					timeSeconds = Integer.valueOf(text) * 60; // 分钟
					DebugLog.log("Activity", "ZUOCHAN_TIME=" + text);
					updateTimeSelectVisibility();
				}
			}
		});
	}

	/**
	 * Plays the shake animation on the hint text, used wherever a duration is still missing: on
	 * confirm and when the popup closes empty or with zero.
	 */
	private void shakeTimeSelect() {
		Animation shake = AnimationUtils.loadAnimation(this, R.anim.text_shake);
		timeSelectText.startAnimation(shake);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts only on the first Back press, ignoring auto-repeats. It mirrors Cancel, including
		// the broadcast for code 65, and returns true so the default Back handling does not also
		// run.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (requestCode == 65) {
				Intent intent = new Intent("ACTION_EXIT_ZUOCHAN");
				intent.putExtra("exit_zuochan", true);
				sendBroadcast(intent);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
