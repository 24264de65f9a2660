/*
 * Runs a timed meditation session: a start/pause button starts looping background music, leaf and
 * cloud animations and a 100 ms timer whose ticks are shown as minutes and seconds. The timer
 * thread only posts messages; the main-thread handler built in onCreate increments tickCount and
 * updates the text. Stopping before one minute pauses the timer and asks whether to continue or
 * end. Stopping later awards merit to a logged-in user with the elapsed seconds, and the server
 * reply updates the stored user info. The back button and back key ask for confirmation while
 * music is playing, and a tap toggles the top bar.
 */
package oms.mmc.xiuxingzhe;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.Logger;
import oms.mmc.widget.MMCTopBarView;
import oms.mmc.widget.graphics.SimpleAnimView;
import oms.mmc.xiuxingzhe.bean.MeritAction;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.remind.RemindSettingActivity;
import oms.mmc.xiuxingzhe.util.MeditationRewardUtils;
import oms.mmc.xiuxingzhe.util.ShareUtil;
import oms.mmc.xiuxingzhe.view.CloudView;
import oms.mmc.xiuxingzhe.view.LeafFallView;
import oms.mmc.xiuxingzhe.view.MenuPopup;
import oms.mmc.xiuxingzhe.widget.CustomDialog;

// 禅坐 页面
public class ChanZuoActivity extends BaseXXZMMCActivity implements View.OnClickListener {
    /**
     * Wall-clock start and stop of the current session in milliseconds. togglePlayback compares
     * them against one minute and sends their difference in seconds as the merit amount.
     */
    private long startTime = -1;
    private long endTime = -1;

    private ImageView personImage;// 禅坐人像
    private Timer timer = null;
    private TimerTask timerTask = null;
    /**
     * Number of timer ticks since the last resetTimer. At tickPeriod 100 ms, ten ticks make one
     * displayed second.
     */
    private int tickCount = 0;
    private long tickPeriod = 100;// 定时器时间间隔（毫秒）
    private TextView timeText;
    private Handler handler = null;
    /**
     * Last tick message, shared between the timer thread that sends it and stopTimer, which reads
     * its what code to purge queued ticks.
     */
    private Message message = null;
    private int modeNormal = 0;// 正常模式
    private int mode = modeNormal;

    private int screenWidth;

    private int screenHeight;

    /**
     * Ratio of the screen size to a 720x1280 reference. Only heightScale is read here, to pad the
     * popup menu height.
     */
    private float widthScale;

    private float heightScale;

    private CheckBox musicCheckBox;

    private MediaPlayer player;
    private AudioManager audioManager;
    /**
     * Static, so other code can reach the current screen's window. onDestroy clears it only when
     * it still points at this activity's window, so a newer instance's reference survives.
     */
    public static View decorView;
    private Button knowChanButton;// 了解禅
    private Button qizhiButton;// 七支坐法
    private Button playPauseButton;// 开始/暂停禅坐
    private static String dateCountKey = "chanzuo_date_count";
    SharedPreferences prefs;
    private boolean animationsAdded = false;

    /**
     * Looks up the views and wires the click handlers. The music checkbox mutes or unmutes the
     * system music stream instead of pausing the player, so the session and timer keep running
     * silently. audioManager is set later, in initDisplay, but the listener only fires on a user
     * change after onCreate.
     */
    public void initViews() {
        prefs = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        knowChanButton = (Button) findViewById(R.id.xiuxing_zuochan_know_chan);
        qizhiButton = (Button) findViewById(R.id.xiuxing_zuochan_qizhizuofa);
        playPauseButton = (Button) findViewById(R.id.xiuxing_zuochan_playAndPausse);
        musicCheckBox = (CheckBox) findViewById(R.id.xiuxing_chanzuo_background_music);// 背景音乐

        personImage = (ImageView) findViewById(R.id.xiuxing_chanzuo_person);
        timeText = (TextView) findViewById(R.id.xiuxing_chanzuo_time_show);

        knowChanButton.setOnClickListener(this);
        qizhiButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);

        musicCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isDisturb) {
                if (isDisturb) {
                    MobclickAgent.onEvent(ChanZuoActivity.this, "chanzuo", "开启背景音乐");
                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                } else {
                    MobclickAgent.onEvent(ChanZuoActivity.this, "chanzuo", "关闭背景音乐");
                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                }
            }
        });
    }
    
    @Override
    protected void setBackButtonListener(Button backBtn) {
    	super.setBackButtonListener(backBtn);
    	// Replaces the base back handler. With no player it finishes directly, and unlike the back
    	// key it does not call exitToMain. With a playing player it asks for confirmation first.
    	backBtn.setOnClickListener(new View.OnClickListener() {

    		@Override
    		public void onClick(View v) {
    			if (null != player) {
					if (player.isPlaying()) {
						confirmExit();
					}
				} else{
					finish();
				}
    		}
    	});
    }
    
    @Override
	protected void onSetupTitleView(TextView titleView) {
		super.onSetupTitleView(titleView);
		titleView.setText(getString(R.string.xiuxing_chanzuo));
	}

    /**
     * Sends a screenshot of the current screen together with the given text and a share URL.
     */
    public void share(String value) {
        Bitmap bitmap = ShareUtil.captureScreen(this);
        ShareUtil.shareImage(getActivity(), bitmap, value, getString(R.string.xiuxing_share_url_2));
    }

    @Override
    protected void onSetupTopBar(MMCTopBarView topBar) {
        anchorLayout = topBar;
        super.onSetupTopBar(topBar);
    }

    private View anchorLayout;
    private MenuPopup popupWindow;
    private ArrayList<MenuPopup.MenuItem2> menuItems;

    /**
     * Each item's id is the list size at the moment it is added, so the share item gets 0 and the
     * settings item gets 1. The settings item opens the reminder settings with remind_flags 1 and
     * closes the popup.
     */
    private void addMenuItems(Button rightButton, ArrayList<MenuPopup.MenuItem2> items) {
        items.add(new MenuPopup.MenuItem2(items.size(), getString(R.string.xiuxing_zuochan_share),
                                          new MenuPopup.OnMenuItemClickListener() {
                                              public void onClick(View view, MenuPopup popupWindow) {
                                                  MobclickAgent.onEvent(ChanZuoActivity.this, "chanzuo", "分享禅语");
                                                  share(getString(R.string.xiuxing_share_chanzuo_popup_window));
                                              }
                                          }));
        items.add(new MenuPopup.MenuItem2(items.size(), getString(R.string.xiuxing_bottom_more),
                                          new MenuPopup.OnMenuItemClickListener() {
                                              public void onClick(View view, MenuPopup popupWindow) {
                                                  MobclickAgent.onEvent(ChanZuoActivity.this, "chanzuo", "禅坐设置");
                                                  Intent intent = new Intent(ChanZuoActivity.this, RemindSettingActivity.class);
                                                  intent.putExtra("remind_flags", 1);
                                                  startActivity(intent);
                                                  popupWindow.close();
                                              }
                                          }));
    }

    @Override
    protected void onSetupRightButton(Button rightButton) {
        rightButton.setBackgroundResource(R.drawable.xiuxing_more_2);
        rightButton.setWidth(40);
        rightButton.setHeight(40);

        menuItems = new ArrayList<MenuPopup.MenuItem2>();
        addMenuItems(rightButton, menuItems);

        // Builds the popup lazily on the first click and then toggles it on later clicks. If it is
        // closing or closed it is shown again, otherwise it is closed. It is anchored to the top
        // right, just below the top bar.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow == null) {
                    int[] location = new int[2];
                    anchorLayout.getLocationInWindow(location);
                    MenuPopup.Builder builder = new MenuPopup.Builder(ChanZuoActivity.this);
                    Display display = ChanZuoActivity.this.getWindowManager().getDefaultDisplay();
                    // Size example: on a 1080x1920 screen the width is 270, each item is 192 tall,
                    // and heightScale is 1.5. Two items give 384 + 27 = 411.
                    int width = (int) (display.getWidth() * 0.25);
                    int menuItemHeight = (int) (display.getHeight() * 0.1);
                    int height = menuItems.size() * menuItemHeight + (int) (18 * heightScale);
                    builder.setWidth2(width);
                    builder.setHeight2(height);
                    builder.setOffsets(location);
                    builder.setItems(menuItems.toArray(new MenuPopup.MenuItem2[menuItems.size()]));
                    popupWindow = builder.create();
                    popupWindow.setBackgroundRes(R.drawable.xiuxing_popwindow_bg, 0);
                    popupWindow.showAtLocation((View) view.getParent(), Gravity.RIGHT | Gravity.TOP, 0,
                                               location[1] + anchorLayout.getHeight());
                    popupWindow.setOutsideTouchable(true);
                } else {
                    if (popupWindow.isClosing()) {
                        int[] location = new int[2];
                        anchorLayout.getLocationInWindow(location);
                        popupWindow.showAtLocation((View) view.getParent(),
                                                   Gravity.RIGHT | Gravity.TOP,
                                                   0,
                                                   location[1] + anchorLayout.getHeight());
                    } else {
                        popupWindow.close();
                    }
                }
                view.requestFocusFromTouch();
            }
        });
        super.onSetupRightButton(rightButton);
    }

    public void initDisplay() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();// 屏幕宽度
        screenHeight = display.getHeight();// 屏幕高度
        widthScale = screenWidth / 720f;
        heightScale = screenHeight / 1280f;
        decorView = getWindow().getDecorView();
        decorView.setDrawingCacheEnabled(true);

        // 颂课正在播放时通知其播放页面
        if (SongKeBasePlayActivity.player != null && SongKeBasePlayActivity.player.isPlaying()) {
            SongKeBasePlayActivity.playerHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Does nothing while a timer exists. A cancelled TimerTask cannot be scheduled again, so
     * stopTimer and resetTimer null it and a fresh task is created here. The daemon Timer fires
     * every tickPeriod after an initial tickPeriod delay, and each run posts what=1 to the
     * main-thread handler.
     */
    private void startTimer() {
        if (timer == null) {
            if (timerTask == null) {
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (message == null) {
                            message = new Message();
                        } else {
                            message = Message.obtain();
                        }
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                };
            }
            timer = new Timer(true);
            timer.schedule(timerTask, tickPeriod, tickPeriod);
        }
    }

    /**
     * Cancels the task and timer, then removes what=1 messages already queued, so no late tick
     * advances the count after a pause. tickCount is kept, so a resumed session continues counting
     * from where it stopped. Any exception, for example when nothing was started yet, is printed
     * and ignored.
     */
    private void stopTimer() {
        try {
            timerTask.cancel();
            timerTask = null;
            timer.cancel();
            timer.purge();
            timer = null;
            message.what = 1;
            handler.removeMessages(message.what);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops any running timer like stopTimer but also zeroes tickCount and restores the initial
     * time text. It does not purge queued messages.
     */
    private void resetTimer() {
        try {
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
                timer.cancel();
                timer.purge();
                timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        tickCount = 0;
        if (mode == modeNormal) {
            timeText.setText(R.string.init_time_100millisecond);
        }
    }

    /**
     * Creates a looping player for the bundled background track. Exceptions from preparing are
     * only printed, and start is still called. The button then switches to its pause icon and
     * label.
     */
    public void startPlayback() {
        MobclickAgent.onEvent(this, "chanzuo", "开始禅坐");
        personImage.setVisibility(View.VISIBLE);
        try {
            player = MediaPlayer.create(this, R.raw.bg);
            player.setLooping(true);
            player.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        player.start();
        playPauseButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.xiuxing_pause_2, 0, 0);
        playPauseButton.setText(getString(R.string.xiuxing_zuochan_pause));
    }

    /**
     * Restores the play icon and label, then stops and releases the player and drops the
     * reference. togglePlayback relies on player == null to mean that no session is running.
     */
    public void stopPlayback() {
        playPauseButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.xiuxing_play_2, 0, 0);
        playPauseButton.setText(getString(R.string.xiuxing_zuochan_play));
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * 初始化动画
     */
    public void initAnimations() {
        // Guard so that repeated sessions do not stack a second leaf or cloud drawer on the
        // animation views.
        if (animationsAdded) {
            return;
        }
        animationsAdded = true;
        SimpleAnimView leafAnimView = (SimpleAnimView) findViewById(R.id.xiuxing_leaf_anim);
        leafAnimView.getDrawManager().addDrawer(new LeafFallView());
        SimpleAnimView yunAnimView = (SimpleAnimView) findViewById(R.id.xiuxing_yun_anim);
        yunAnimView.getDrawManager().addDrawer(new CloudView());
    }

    public void confirmExit() {

        // Only the positive button acts. It returns to the main screen and finishes, so the music
        // is released in onDestroy.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    exitToMain();
                    finish();
                }
            }
        };

        new CustomDialog.Builder(getActivity()).setMessage(R.string.xiuxing_chanzuo_exit_tip)
                .setPositiveButton(R.string.xiuxing_confirm, listener)
                .setNegativeButton(R.string.xiuxing_cancel, listener).show();
    }

    public void confirmStop() {
        // Shown after a session shorter than one minute, with the timer already stopped. Positive
        // restarts the timer with the count intact, while startTime keeps its original value.
        // Negative ends the session without merit by stopping playback and the timer.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    startTimer();
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    stopPlayback();
                    stopTimer();
                }
            }
        };
        new CustomDialog.Builder(getActivity()).setMessage(R.string.xiuxing_chanzuo_stop_tip)
                .setPositiveButton(R.string.xiuxing_chanzuo_stop_btn_1, listener)
                .setNegativeButton(R.string.xiuxing_chanzuo_stop_btn_2, listener).show();
    }

    /**
     * Checks the base activity of the top task. If the task was started from MainActivity, it sets
     * result code 200 with ext_flag=param_xiuxing for that screen to handle and returns. Otherwise
     * it opens the main screen through the Navigator.
     */
    public void exitToMain() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        if (runningTaskInfos != null) {
            String baseActivityClassName = runningTaskInfos.get(0).baseActivity.getClassName();
            Logger.d("baseActivityClassName= " + baseActivityClassName);
            if ("oms.mmc.xiuxingzhe.MainActivity".equalsIgnoreCase(baseActivityClassName)) {
                Intent intent = new Intent();
                intent.putExtra("ext_flag", "param_xiuxing");
                ChanZuoActivity.this.setResult(200, intent);
                return;
            }
        }
        Navigator.openMain(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        int id = view.getId();
        if (id == R.id.xiuxing_zuochan_playAndPausse) {// 开始/暂停禅坐
            togglePlayback();
            return;
        } else if (id == R.id.xiuxing_zuochan_know_chan) {
            MobclickAgent.onEvent(this, "chanzuo", "认识禅");
            intent = new Intent(this, KnowChanActivity.class);
        } else if (id == R.id.xiuxing_zuochan_qizhizuofa) {
            MobclickAgent.onEvent(this, "chanzuo", "七支坐法");
            intent = new Intent(this, QizhiActivity.class);
        } else {
            return;
        }
        startActivity(intent);
    }

    /**
     * A null player means no session is running, so a new one is started: music, animations,
     * startTime, a zeroed count, then the timer. Otherwise the elapsed time decides the outcome.
     * For example, 150000 ms is at least 60000, so a logged-in user is credited with 150 seconds
     * of "sit" merit and the meditation record is updated before everything is stopped.
     */
    public void togglePlayback() {
        if (player == null) {
            startPlayback();
            initAnimations();
            startTime = System.currentTimeMillis();
            resetTimer();
            startTimer();
        } else {
            endTime = System.currentTimeMillis();
            if (endTime - startTime < 60 * 1000) {// 禅坐时间
                stopTimer();
                confirmStop();
            } else {
                if (userManager.isLoggedIn()) {
                    getAppContext().addMerit(this, "sit", (int) ((endTime - startTime) / 1000),
                    		meritCallback);
                    MeditationRewardUtils.updateChanzuoRecord(ChanZuoActivity.this, getActivity());
                }
                stopTimer();
                stopPlayback();
            }
        }
    }

    private UserManager userManager = UserManager.getInstance();

    /**
     * Handles the merit server reply. A bonus above zero is announced with a formatted toast. The
     * merit, practice and upgrade values from the reply overwrite the cached user info, which is
     * then saved. Error codes are ignored.
     */
    SelectionListener<MeritAction> meritCallback = new SelectionListener<MeritAction>() {
        @Override
        public void onItemSelected(MeritAction meritAction) {
            if (meritAction != null) {
                if (meritAction.getBonusMerit() > 0) {
                    String message = String.format(getString(R.string.xiuxing_chanzuo_merit),
                                                   meritAction.getBonusMerit());
                    Navigator.showToast(ChanZuoActivity.this, message);
                }
                UserInfo userInfo = userManager.getUserInfo();
                userInfo.setMerit(meritAction.getMerit());
                userInfo.setPractice(meritAction.getPractice());
                userInfo.setUpgradeExperience(meritAction.getUpgrade());
                userManager.saveUserInfo(userInfo);
            }
        }

        @Override
        public void onItemChanged(int code) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Full-screen is requested before super.onCreate, and keep-screen-on stops the display
        // from sleeping during a session. initViews must run before initDisplay and the handler,
        // because both use the views found there.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setFloatTop(true);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.xiuxing_chanzuo_activity);
        initViews();
        initDisplay();

        // Runs on the main thread and turns tick counts into a display. For example, tickCount 725
        // gives 72 seconds, which becomes 1 minute 12 seconds, shown as "01:12".
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                int minutes = 0;
                int seconds = 0;
                int hundredMilliSeconds = 0;
                if (message.what == 1) {
                    tickCount++;
                    if (mode == modeNormal) {
                        seconds = tickCount / 10;
                        hundredMilliSeconds = tickCount % 10;
                    }
                    minutes = seconds / 60;
                    seconds = seconds % 60;

                    try {
                        if (mode == modeNormal) {
                            timeText.setText(String.format("%1$02d:%2$02d", minutes, seconds));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                super.handleMessage(message);
            }
        };
    }

    /**
     * If the checkbox left the music stream muted, onDestroy unmutes it so the mute does not
     * outlast this screen.
     */
    @Override
    protected void onDestroy() {
        // The player is released here and in stopPlayback, which also drops the reference.
        if (player != null) {
            player.stop();
            player.release();
        }
        if (timer != null) {
            stopTimer();
        }
        if (audioManager != null && !musicCheckBox.isChecked()) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
        if (decorView == getWindow().getDecorView()) {
            decorView.destroyDrawingCache();
            decorView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (player != null) {
                if (player.isPlaying()) {
                    confirmExit();
                    return true;
                }
            } else {
                exitToMain();
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // Restarts music that was left in the player when the screen comes back to the foreground.
        if (player != null) {
            player.start();
        }
        super.onResume();
    }

    /**
     * 点击屏幕时显示或隐藏顶部栏
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On finger up, the top bar slides by its own height over 500 ms. When hiding, it is set
        // to GONE only after the slide ends, and any open popup is closed with it. When showing,
        // it is made visible first and then slides down from above.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            TranslateAnimation animation = null;
            if (getTopBar().getVisibility() == View.VISIBLE) {
                animation = new TranslateAnimation(0, 0, 0, -getTopBar().getHeight());
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getTopBar().setVisibility(View.GONE);
                                if (popupWindow != null && popupWindow.isShowing()) {
                                    popupWindow.close();
                                }
                            }
                        });
                    }
                });
            } else {
                getTopBar().setVisibility(View.VISIBLE);
                animation = new TranslateAnimation(0, 0, -getTopBar().getHeight(), 0);
            }
            animation.setDuration(500);
            getTopBar().startAnimation(animation);
        }
        return super.onTouchEvent(event);
    }

}
