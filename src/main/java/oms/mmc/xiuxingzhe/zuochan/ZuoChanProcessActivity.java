/*
 * Runs a timed meditation session screen. On resume it either opens a time-setting dialog, when no
 * time is stored, or starts a short start countdown that in turn starts the guide audio and a
 * one-second session countdown. Pause and resume cancel the session timer and rebuild it from the
 * remaining seconds, and a ringing or active call pauses a running session. When the session ends,
 * the elapsed seconds are saved and merit is requested, then a finish dialog starts a chain of
 * activity results (103, 104, 102) that decides whether to prompt about silent or airplane mode
 * before closing.
 */
package oms.mmc.xiuxingzhe.zuochan;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.app.AppState;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.media.MusicPlayer;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.bean.Record;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.dao.RecordDao;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.util.CommonUtils;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.util.DebugLog;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.bean.MeritAction;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.core.UserManager;

public class ZuoChanProcessActivity extends BaseZuoChanActivity implements View.OnClickListener {
	ImageView coverImage;
	ImageView playButton;
	ImageView pauseButton;
	ImageView settingButton;
	ImageView personImage;
	ImageView mainImage;
	TextView timeText;
	TextView countDownText;
	/**
	 * Set true when the session timer first starts and false in finishSession; together with
	 * running it keeps onResume from restarting the countdown when returning from the dialogs this
	 * screen opens.
	 */
	boolean sessionStarted = false;
	/**
	 * Configured session length in seconds, read from "zuochan_time" in startCountDown.
	 */
	int totalSeconds;
	/**
	 * Updated on each session tick in whole seconds; saveRecord subtracts it from totalSeconds,
	 * and resumeZuochan restarts the timer from it.
	 */
	int remainingSeconds;
	RelativeLayout timeLayout;
	RelativeLayout containerLayout;
	LinearLayout titleBar;
	MusicPlayer guidePlayer;
	boolean zuochanStarted;
	boolean voiceOff;
	boolean airModeOn;
	SessionCountDownTimer sessionTimer;
	StartCountDownTimer startTimer;
	boolean running;
	/**
	 * True only while the start countdown runs; onKeyDown ignores the back key while it is set.
	 */
	boolean idle;
	RecordDao recordDao;
	Animation inAnimation;
	Animation outAnimation;
	ExitReceiver exitReceiver;
	IntentFilter exitFilter;
	/**
	 * Once exitSession sets this, confirmExit finishes at once instead of asking again.
	 */
	boolean exitPending;
	/**
	 * Message 99 is sent by ExitReceiver; finishing goes through this handler instead of directly
	 * inside onReceive.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 99:
				finish();
				break;
			}
		};
	};
	SelectionListener<MeritAction> meritCallback = new SelectionListener<MeritAction>() {

		@Override
		public void onItemSelected(MeritAction result) {
			// A null result leaves the stored user info untouched.
			if (result != null) {
				if (result.getBonusMerit() > 0) {
					Navigator.showToast(ZuoChanProcessActivity.this,
							String.format(getString(R.string.xiuxing_chanzuo_merit), result.getBonusMerit()));
				}

				// The merit, practice and upgrade values returned by the merit request replace the
				// stored user values, and the result is saved back through UserManager.
				UserManager mUserManager = UserManager.getInstance();
				UserInfo info = mUserManager.getUserInfo();
				info.setMerit(result.getMerit());
				info.setPractice(result.getPractice());
				info.setUpgradeExperience(result.getUpgrade());
				mUserManager.saveUserInfo(info);
			}
		}

		@Override
		public void onItemChanged(int position) {
		}
	};

	private void registerExitReceiver() {
		exitReceiver = new ExitReceiver();
		exitFilter = new IntentFilter();
		// Matching this action is not enough to close the screen; ExitReceiver also requires the
		// boolean extra "exit_zuochan" to be true.
		exitFilter.addAction("ACTION_EXIT_ZUOCHAN");
		registerReceiver(exitReceiver, exitFilter);
	}

	private void initViews() {
		titleText.setText(R.string.zuochan);
		this.titleBar = (LinearLayout) findViewById(R.id.title_bar);
		this.coverImage = (ImageView) this.findViewById(R.id.iv_cover);
		this.playButton = (ImageView) findViewById(R.id.iv_play);
		playButton.setOnClickListener(this);
		this.pauseButton = (ImageView) findViewById(R.id.iv_pause);
		pauseButton.setOnClickListener(this);
		// The pause button stays hidden until the start countdown finishes and onFinish shows it.
		this.pauseButton.setVisibility(View.GONE);
		this.timeText = (TextView) this.findViewById(R.id.tv_time);
		this.countDownText = (TextView) this.findViewById(R.id.tv_countDown);
		this.settingButton = (ImageView) findViewById(R.id.iv_setting);
		this.timeLayout = (RelativeLayout) findViewById(R.id.rl_time);
		this.timeLayout.setOnClickListener(this);
		this.containerLayout = (RelativeLayout) findViewById(R.id.rl_container);
		this.containerLayout.setVisibility(View.GONE);
		this.endButton = (Button) findViewById(R.id.btn_end);
		endButton.setOnClickListener(this);
		endButton.setVisibility(View.GONE);
		airModeButton.setOnClickListener(this);
		airModeButton.setVisibility(View.VISIBLE);
		voiceButton.setOnClickListener(this);
		this.personImage = (ImageView) findViewById(R.id.iv_person);
		this.titleBar.setVisibility(View.GONE);

		this.mainImage = (ImageView) findViewById(R.id.iv_main);
		this.mainImage.setOnClickListener(this);
		inAnimation = AnimationUtils.loadAnimation(this, R.anim.title_in);
		outAnimation = AnimationUtils.loadAnimation(this, R.anim.title_out);
	}

	private void startCountDown() {
		// Clears any earlier timers and guide audio first, so a restart from onNewIntent never
		// leaves two countdowns running; stopTimers also sets idle to false, which is why idle is
		// set true afterwards.
		this.stopTimers();
		// Four seconds with half-second ticks; onTick shows the remaining milliseconds divided by
		// 1000 using integer division, so 2600 ms shows "2".
		this.startTimer = new StartCountDownTimer(4 * 1000, 500);
		this.startTimer.start();
		// Falls back to 300 seconds if the key is missing, although onResume already sends a zero
		// or missing time to the settings dialog.
		this.totalSeconds = preferences.getInt("zuochan_time", 5 * 60);
		DebugLog.log("BaseActivity", "zuochanTime=" + this.totalSeconds);
		this.idle = true;
	}

	private void updatePlayButtons(boolean isRunning) {
		if (!isRunning) {
			this.playButton.setVisibility(View.VISIBLE);
			this.pauseButton.setVisibility(View.GONE);
			
		}else{
			this.playButton.setVisibility(View.GONE);
			this.pauseButton.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * The record is saved before the timers are stopped, while remainingSeconds still holds the
	 * last tick, so the saved duration reflects the time actually sat.
	 */
	private void finishSession() {
		sessionStarted = false;
		this.saveRecord();
		Bundle data = new Bundle();
		Intent intent = new Intent(ZuoChanProcessActivity.this, ZuoChanFinishDialog.class);
		// The dialog receives the configured total, not the elapsed time saved in the record.
		intent.putExtra("duration", totalSeconds);
		startActivityForResult(intent, 103);
		this.stopTimers();
		this.playEndSound();
		this.airModeOn = CommonUtils.isAirplaneModeOn(this);
		// Airplane mode is only switched back off programmatically below API 17 (JELLY_BEAN_MR1),
		// matching the only case where onClick can switch it on.
		if (airModeOn && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			CommonUtils.setAirplaneMode(this, false);
		}
		wakeUpScreen(this);
	}

	/**
	 * Runs when the exit confirmation dialog (request 102) returns RESULT_OK: stops the guide
	 * audio, turns airplane mode back off on older APIs, then closes.
	 */
	private void exitAfterDialog() {
		if (guidePlayer != null) {
			guidePlayer.stop();
		}
		airModeOn = CommonUtils.isAirplaneModeOn(this);
		if (airModeOn && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			CommonUtils.setAirplaneMode(this, false);
		}
		finish();
	}

	private void saveRecord() {
		recordDao = new RecordDao(this);
		Record record = new Record();
		record.setMode(preferences.getInt("zuochan_mode", 0));
		// Elapsed seconds, e.g. a 600-second session ended with 150 left saves 450; when the timer
		// runs out, onFinish sets remainingSeconds to 0 first, so the full 600 is saved.
		int duration = totalSeconds - remainingSeconds;
		record.setDuration(duration);
		// The date is formatted in the device's default time zone, one string per calendar day.
		String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		record.setDate(date);
		DebugLog.log("BaseActivity", "新增记录坐禅duration=" + duration + " date=" + date);
		recordDao.addRecord(record);

		// The same elapsed seconds go to the merit request, and its result arrives asynchronously
		// in meritCallback.
		getActionHelper().addMerit(this, "sit", duration, meritCallback);
	}

	/**
	 * Both timer fields are nulled after cancelling, so later null checks in startZuochan and
	 * pauseZuochan skip them.
	 */
	private void stopTimers() {
		this.idle = false;
		if (guidePlayer != null) {
			guidePlayer.stop();
		}
		if (this.sessionTimer != null) {
			this.sessionTimer.cancel();
			this.sessionTimer = null;
		}
		if (this.startTimer != null) {
			this.startTimer.cancel();
			this.startTimer = null;
		}
	}

	class SessionCountDownTimer extends CountDownTimer {
		public SessionCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			DebugLog.log("BaseActivity","坐禅结束");
			// Formatting Date(0) with "mm : ss" in UTC yields "00 : 00"; in the default zone, an
			// offset such as +05:30 would shift the minutes shown.
			timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			timeText.setText(timeFormat.format(new Date(0)));
			remainingSeconds = 0;
			finishSession();
		}

		private void adjustTimeLayoutWidth() {
			ViewGroup.LayoutParams lp = timeLayout.getLayoutParams();
			ViewGroup.LayoutParams containerLayoutParams = containerLayout.getLayoutParams();
			// Each tick stretches the time layout to the container's measured width.
			lp.width = containerLayout.getMeasuredWidth();
			timeLayout.setLayoutParams(lp);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The cast applies before the division, and integer division truncates, so 59500 ms
			// gives 59 seconds.
			remainingSeconds = (int) millisUntilFinished / 1000;
			String time = CommonUtils.formatDuration(remainingSeconds);
			DebugLog.log("BaseActivity","time="+time);
			timeText.setText(time);
			adjustTimeLayoutWidth();
		}
	}

	class StartCountDownTimer extends CountDownTimer {
		public StartCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * When the start countdown ends, the cover and digits are hidden before the session
		 * starts.
		 */
		@Override
		public void onFinish() {
			coverImage.setVisibility(View.GONE);
			countDownText.setVisibility(View.GONE);
			startZuochan();
			pauseButton.setVisibility(View.VISIBLE);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			countDownText.setText(millisUntilFinished / 1000 + "");
		}
	}

	private void startZuochan() {
		sessionStarted = true;
		zuochanStarted = true;
		// Guide audio plays only when "is_open_teach" is true, which is the default when the key
		// is missing.
		if (preferences.getBoolean("is_open_teach", true)) {
			guidePlayer = MusicPlayer.getInstance(this);
			guidePlayer.playAsset("zuochan_study_start.mp3");
		}
		// Cancels an existing session timer before replacing it, so an earlier countdown cannot
		// keep calling finishSession.
		if (this.sessionTimer != null) {
			this.sessionTimer.cancel();
		}
		DebugLog.log("BaseActivity", "startZuochan 秒=" + totalSeconds);
		// Counts totalSeconds down in one-second ticks, e.g. 300 seconds gives a 300000 ms timer.
		this.sessionTimer = new SessionCountDownTimer(totalSeconds * 1000, 1000);
		this.sessionTimer.start();
		this.containerLayout.setVisibility(View.VISIBLE);
		this.running = true;
		updatePlayButtons(true);
		this.idle = false;
	}

	// 暂停
	private void pauseZuochan() {
		// Cancelling keeps remainingSeconds at its last whole-second value, so resumeZuochan
		// continues from that truncated value.
		this.running = false;
		updatePlayButtons(false);
		if (sessionTimer != null) {
			this.sessionTimer.cancel();
		}
		if (guidePlayer != null) {
			guidePlayer.pause();
		}
	}

	// 开始
	private void resumeZuochan() {
		this.running = true;
		updatePlayButtons(true);
		// CountDownTimer has no pause, so resuming builds a fresh timer for the remaining seconds.
		this.sessionTimer = new SessionCountDownTimer(remainingSeconds * 1000, 1000);
		this.sessionTimer.start();
		if (guidePlayer != null) {
			guidePlayer.resume();
		}
	}

	private void playEndSound() {
		// With guide audio on, the end audio clip plays; otherwise the default notification sound
		// plays, and if the ringer was recorded as silent it is opened before playing and muted
		// again after.
		boolean isOpen = preferences.getBoolean("is_open_teach", true);
		if (isOpen) {
			guidePlayer = MusicPlayer.getInstance(this);
			guidePlayer.playAsset("zuochan_study_end.mp3");
		} else {
			if (this.voiceOff) {
				CommonUtils.openVoice(this);
			}
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone endSound = RingtoneManager.getRingtone(getApplicationContext(), notification);
			endSound.play();
			if (this.voiceOff) {
				CommonUtils.muteRinger(this);
			}
		}
	}

	private void refreshSettings() {
		// Re-reads the real ringer and airplane states into the flags, replacing any toggled
		// values left by onClick.
		voiceOff = CommonUtils.isRingerSilent(this);
		airModeOn = CommonUtils.isAirplaneModeOn(this);
		updateIcons();
	}

	private void updateIcons() {
		AppState appState = AppState.peekInstance();
		// With no AppState instance the icons are not updated.
		if (appState == null) {
			return;
		}
		appState.debugMode = voiceOff;
		if (voiceOff) {
			voiceButton.setImageResource(R.drawable.voice_close);
		} else {
			voiceButton.setImageResource(R.drawable.voice_open);
		}
		if (airModeOn) {
			airModeButton.setImageResource(R.drawable.airmode_open);
		} else {
			airModeButton.setImageResource(R.drawable.airmode_close);
		}
		// Modes 0, 1 and 2 pick the person image; any other value leaves the current image.
		int zuochanMode = preferences.getInt("zuochan_mode", 0);
		switch (zuochanMode) {
		case 0:
			personImage.setImageResource(R.drawable.person_low);
			break;
		case 1:
			personImage.setImageResource(R.drawable.person_mid);
			break;
		case 2:
			personImage.setImageResource(R.drawable.person_high);
			break;
		}
	}

	private void showTitleBar() {
		this.titleBar.setVisibility(View.VISIBLE);
		this.titleBar.startAnimation(inAnimation);
	}

	private void hideTitleBar() {
		// The out animation starts before the view is set to GONE.
		this.titleBar.startAnimation(outAnimation);
		this.titleBar.setVisibility(View.GONE);
	}

	/**
	 * Unless an exit is already pending, asks for confirmation and shows the remaining time; a
	 * RESULT_OK reply to request 102 is handled by exitAfterDialog.
	 */
	private void confirmExit() {
		if (exitPending) {
			finish();
		} else {
			Intent intent = new Intent(this, AlertDialog.class);
			intent.putExtra("msg", String.format(getString(R.string.zuochan_last_time), CommonUtils.formatSecondsInterval(remainingSeconds, this)));
			intent.putExtra("title", getString(R.string.like_tips));
			intent.putExtra("cancel", true);
			startActivityForResult(intent, 102);
		}
	}

	/**
	 * Always finishes; when guide audio is on it first disables the pause control, marks the exit
	 * as pending and stops the audio.
	 */
	private void exitSession() {
		boolean isOpen = preferences.getBoolean("is_open_teach", true);
		if (isOpen) {
			DebugLog.log("BaseActivity", "播放坐禅教学，让用户手动退出");
			playButton.setVisibility(View.GONE);
			pauseButton.setVisibility(View.VISIBLE);
			pauseButton.setClickable(false);
			exitPending = true;
			if (guidePlayer != null) {
				guidePlayer.pause();
				guidePlayer.stop();
			}
		}
		finish();
	}

	public void listenPhoneState() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// 通过注册监听器监听电话的呼叫状态
		callStateListener = new CallStateListener();
		// Paired with onDestroy, which unregisters this listener with LISTEN_NONE.
		tm.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	class CallStateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			Log.i("BaseActivity", "[Listener]电话号码:" + incomingNumber);
			switch (state) {

			case TelephonyManager.CALL_STATE_RINGING://来电响铃
				Log.i("BaseActivity", "[Listener]等待接电话:" + incomingNumber);
				// Ringing and off-hook both pause only a running session; hanging up does not
				// resume it, so the user must press play.
				if (running) {
					pauseZuochan();
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK://摘机(正在通话中)
				Log.i("BaseActivity", "[Listener]通话中:" + incomingNumber);
				if (running) {
					pauseZuochan();
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE://挂机
				Log.i("BaseActivity", "[Listener]电话挂断:" + incomingNumber);
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}

	}

	private SimpleDateFormat timeFormat = new SimpleDateFormat("mm : ss");

	CallStateListener callStateListener;

	/**
	 * Static so that onDestroy can re-enable the keyguard disabled by the static wakeUpScreen.
	 */
	private static KeyguardManager.KeyguardLock disabledKeyguardLock;

	Button endButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_zuochan_process);
		this.initViews();
		registerExitReceiver();
		listenPhoneState();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshSettings();
		// Only when no session is running and none has started yet; a stored time of 0 or a
		// missing time opens the settings dialog with requestCode 65 instead of counting down.
		if (!running && !sessionStarted) {
			int zuochanTime=preferences.getInt("zuochan_time", 0);
			if(zuochanTime==0){
				Bundle e=new Bundle();
				e.putInt("requestCode", 65);
				this.openActivityWithExtras(ZuoChanSettingDialog.class,e);//设置坐禅时间
			}else{		
				startCountDown();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops timers and audio, unregisters the exit receiver and call listener, and re-enables
		// any keyguard disabled at session end.
		this.stopTimers();
		unregisterReceiver(exitReceiver);
		if (callStateListener != null) {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			tm.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
			callStateListener = null;
		}
		if (disabledKeyguardLock != null) {
			disabledKeyguardLock.reenableKeyguard();
			disabledKeyguardLock = null;
		}
	}

	@Override
	public void btnBack(View v) {
		confirmExit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled, and it is always consumed, so during the start
		// countdown back does nothing at all.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			if (!this.idle) {
				confirmExit();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		DebugLog.log("BaseActivity", "onActivityResult requesCode=" + requestCode + " resultCode=" + resultCode);
		if (requestCode == 102 && resultCode == RESULT_OK) {
			exitAfterDialog();
		}

		// Any result from the finish dialog leads to a close: through DialogCloseSlient (104) when
		// the ringer is silent or airplane mode is on and "is_show_dialog_slient" is true (its
		// default), otherwise directly.
		if (requestCode == 103) {
			refreshSettings();
			boolean isShowDialogSlient = preferences.getBoolean("is_show_dialog_slient", true);
			if ((voiceOff || airModeOn) && isShowDialogSlient) {
				DebugLog.log("BaseActivity", "跳转DialogCloseSlient");
				Intent closeSilentIntent = new Intent(ZuoChanProcessActivity.this, DialogCloseSlient.class);
				startActivityForResult(closeSilentIntent, 104);
			} else {
				DebugLog.log("BaseActivity", "关闭页面");
				exitSession();
			}
		}
		// DialogCloseSlient returning with any result closes the session.
		if (requestCode == 104) {
			exitSession();
		}

		// Requests 105 and 106 come from the confirmation dialogs opened by the airplane and voice
		// toggles in onClick, and act only on RESULT_OK.
		if (resultCode == RESULT_OK) {
			/**
			 * 开启飞行模式
			 */
			if (requestCode == 105 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				CommonUtils.setAirplaneMode(this, true);
				DebugLog.log("BaseActivity", "开启飞行");
			}
			/**
			 * 开启静音模式
			 */
			if (requestCode == 106) {
				CommonUtils.muteRinger(this);
				DebugLog.log("BaseActivity", "开启静音");
			}
		}

	}

	/**
	 * The request code is also passed as an extra, so the dialog receives 105 along with its
	 * texts.
	 */
	private void showFlightModeDialog() {
		Intent intent = new Intent(this, AlertDialog.class);
		intent.putExtra("msg", getString(R.string.is_open_flight_mode));
		intent.putExtra("title", getString(R.string.like_tips));
		intent.putExtra("requestCode", 105);
		intent.putExtra("btn_left", getString(R.string.confirm));
		intent.putExtra("btn_right", getString(R.string.cancel));
		startActivityForResult(intent, 105);
	}

	private void showClientModeDialog() {
		Intent intent = new Intent(this, AlertDialog.class);
		intent.putExtra("msg", getString(R.string.is_open_client_mode));
		intent.putExtra("title", getString(R.string.like_tips));
		intent.putExtra("requestCode", 106);
		intent.putExtra("btn_left", getString(R.string.confirm));
		intent.putExtra("btn_right", getString(R.string.cancel));
		startActivityForResult(intent, 106);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (guidePlayer != null) {
			guidePlayer.stop();
		}
		DebugLog.log("BaseActivity", "重新设置时间");
		coverImage.setVisibility(View.VISIBLE);
		countDownText.setVisibility(View.VISIBLE);
		startCountDown();
	}

	class ExitReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isFinish = intent.getBooleanExtra("exit_zuochan", false);
			if (isFinish) {
				handler.sendEmptyMessage(99);
			}
			DebugLog.log("BaseActivity", "收到广播action=" + intent.getAction() + " isFinish=" + isFinish);
		}
	}

	@Override
	public void onClick(View v) {
		String label = "";
		int id = v.getId();
		if (id == R.id.btn_end) {
			finishSession();
			return;
		} else if (id == R.id.rl_time) {
			openActivity(ZuoChanSettingDialog.class);
			label = "时间";
		} else if (id == R.id.iv_play) {
			if (running) {
				pauseZuochan();
			} else {
				resumeZuochan();
			}
			return;
		} else if (id == R.id.iv_pause) {
			if (running) {
				pauseZuochan();
			} else {
				resumeZuochan();
			}
			return;
		} else if (id == R.id.iv_main) {
			if (this.titleBar.getVisibility() == View.GONE) {
				showTitleBar();
			} else {
				hideTitleBar();
			}
			return;
		} else if (id == R.id.base_iv) {
			// The flag flips before the dialog opens; if the user cancels, onResume's
			// refreshSettings later replaces it with the real ringer state.
			this.voiceOff = !this.voiceOff;
			if (this.voiceOff) {
				showClientModeDialog();
			} else {
				CommonUtils.openVoice(this);
			}
			updateIcons();
			label = "铃声关闭";
		} else if (id == R.id.base_iv2) {
			// On API 17 and above, only a tip is shown and airModeOn is left unchanged.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				CommonUtils.showFlightModeTip(this);
			} else {
				this.airModeOn = !this.airModeOn;
				if (this.airModeOn) {
					showFlightModeDialog();
				} else {
					CommonUtils.setAirplaneMode(this, false);
				}
				updateIcons();
			}
			label = "飞行模式";
		} else {
			return;
		}
		MobclickAgent.onEvent(this, "zuochan start", label);
	}

	/**
	 * Acts only while the keyguard restricts input: disables it, keeps the lock in the static
	 * field for onDestroy, and briefly takes a wake lock with ACQUIRE_CAUSES_WAKEUP to turn the
	 * screen on.
	 */
	public static void wakeUpScreen(Context context) {
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		if (keyguardManager.inKeyguardRestrictedInputMode()) {
			KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("unLock");
			keyguardLock.disableKeyguard();
			disabledKeyguardLock = keyguardLock;
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
			wakeLock.acquire();
			wakeLock.release();
		}
	}

}
