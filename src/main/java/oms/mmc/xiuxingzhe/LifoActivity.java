/*
 * Runs the offering screen: each Buddha image the user has requested is one page of a ViewFlow,
 * and tapping its incense burner, vase or fruit plate opens a horizontal picker of offerings. A
 * pick is stored through LiFoDao with a timestamp and an hour limit, and later taps compare that
 * timestamp with currentTime to show either the picker again or the time remaining. Paid picks go
 * through confirmPay, then payOffering, then payCallback, with pendingParams carrying the choice
 * across the asynchronous merit call. The fields pendingReturn, isPaying, pendingParams,
 * selectedOfferingId and currentTab are shared state that the listeners read and write. onCreate
 * must set dataStore and prefs before loadData and initViews run.
 */
package oms.mmc.xiuxingzhe;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oms.mmc.config.ChannelInfo;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.social.plugin.ShareManager;
import oms.mmc.social.plugin.WechatTimeLineSharePlugin;
import oms.mmc.util.Logger;
import oms.mmc.util.NetworkUtil;
import oms.mmc.widget.MMCTopBarView;
import oms.mmc.widget.viewflow.ViewFlow;
import oms.mmc.xiuxingzhe.adapter.FoxiangAdapter;
import oms.mmc.xiuxingzhe.adapter.IconSelectAdapter;
import oms.mmc.xiuxingzhe.bean.LiFoVo;
import oms.mmc.xiuxingzhe.bean.MeritAction;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.database.LiFoDao;
import oms.mmc.xiuxingzhe.http.ApiService;
import oms.mmc.xiuxingzhe.http.BaseData;
import oms.mmc.xiuxingzhe.http.ResultCallback;
import oms.mmc.xiuxingzhe.messaging.BroadcastSender;
import oms.mmc.xiuxingzhe.remind.RemindSettingActivity;
import oms.mmc.xiuxingzhe.util.ActivityTransition;
import oms.mmc.xiuxingzhe.util.ImageSizes;
import oms.mmc.xiuxingzhe.util.MeditationRewardUtils;
import oms.mmc.xiuxingzhe.util.PreferenceStore;
import oms.mmc.xiuxingzhe.util.ShareUtil;
import oms.mmc.xiuxingzhe.util.TimeUtil;
import oms.mmc.xiuxingzhe.view.HorizontalListView;
import oms.mmc.xiuxingzhe.view.LifoDecorView;
import oms.mmc.xiuxingzhe.view.MenuPopup;
import oms.mmc.xiuxingzhe.view.NetworkErrorDialog;
import oms.mmc.xiuxingzhe.widget.CustomDialog;

/**
 * 礼佛页面：左右滑动切换佛像，为佛像供奉香、花、果等供品。
 */
public class LifoActivity extends BaseXXZMMCActivity implements View.OnClickListener {

	// 按钮
	private Button broadcastButton; // 广播佛法
	private ImageButton gongdeButton; // 功德
	private HorizontalListView offeringList;

	private MenuPopup popupMenu;

	private TextView meritTextView;

	private ViewFlow viewFlow;

	/**
	 * Ids as LiFoDao returns them for userId; page position N in viewFlow shows offeringIds[N],
	 * and updateTitle also indexes foNames by these ids.
	 */
	public int[] offeringIds = null; // 已恭请的佛像列表

	private FoxiangAdapter offeringAdapter;

	private String[] xiangNames; // 香炉名
	private String[] fruitNames; // 果盘名
	private String[] flowerNames; // 花瓶名
	private String[] foNames; // 佛像名

	/**
	 * The order of each icon array must match its name array and the position-to-SKU mapping in
	 * payOffering, because one picker position indexes all three.
	 */
	private Integer[] flowerIcons = new Integer[] { R.drawable.xiuxing_huaping_diyongjinlian, R.drawable.xiuxing_huaping_huangjiang,
			R.drawable.xiuxing_miangui, R.drawable.xiuxing_huaping_jidanhua, R.drawable.xiuxing_huaping_wenshu, R.drawable.xiuxing_huaping_hehua,
			R.drawable.xiuxing_huaping_yulan, R.drawable.xiuxing_huaping_mantuoluo, }; // 花瓶图标

	private Integer[] fruitIcons = new Integer[] { R.drawable.xiuxing_fruit_chengzi, R.drawable.xiuxing_fruit_apple, R.drawable.xiuxing_fruit_lizhi,
			R.drawable.xiuxing_fruit_taozi, R.drawable.xiuxing_fruit_putao, R.drawable.xiuxing_fruit_renshen, R.drawable.xiuxing_fruit_yintao,
			R.drawable.xiuxing_fruit_xueli, R.drawable.xiuxing_fruit_fotou, }; // 果盘图标

	private Integer[] xiangIcons = new Integer[] { R.drawable.xiuxing_xiang_pingan, R.drawable.xiuxing_xiang_zhihui, R.drawable.xiuxing_xiang_xiaozai,
			R.drawable.xiuxing_xiang_zengyuan, R.drawable.xiuxing_xiang_zengfu, R.drawable.xiuxing_xiang_qiuzi, R.drawable.xiuxing_xiang_zengcai }; // 香炉图标

	/**
	 * String copy of offeringIds that the FoxiangAdapter uses as its data; onActivityResult
	 * refills it in place so that notifyDataSetChanged sees the change.
	 */
	private List<String> offeringIdList;
	/**
	 * Taken in onCreate and refreshed only by showRemainingTime, so expiry checks measure against
	 * that moment, not the exact time of the tap.
	 */
	private long currentTime;
	private static final String fruitType = "fruit";
	private static final String flowerType = "flower";
	private static final String xiangType = "xiang";

	private LiFoDao dataStore;
	private UserInfo userInfo;
	private HashMap<String, String> pendingParams;

	/**
	 * Records made while logged out are saved under this id; loadData and the login result rename
	 * them to the real user id once, guarded by the lifo_update preference.
	 */
	private static final String defaultUserId = "default";
	private static final String requestTipKey = "request_tip";
	private static final String huixiangKey = "lifohuixiang";// 回向
	private static final String flowerPayKey = "lifo_pay_flower";
	private static final String fruitPayKey = "lifo_pay_fruit";
	private static final String xiangPayKey = "lifo_pay_xiang";
	/**
	 * Set only when the expiry dialog is confirmed; after that, onSwitched never shows the dialog
	 * again.
	 */
	private static final String gpExpireKey = "lifo_gp_expire";
	/**
	 * Appended to a tip key to form the counter that showTipAfterDelay keeps in prefs.
	 */
	private static final String countSuffix = "_count";
	private static final String fruitTimeKey = "fruit_time";
	private static final String fruitLimitKey = "fruit_limi";
	private static final String xiangTimeKey = "xiang_time";
	private static final String xiangLimitKey = "xiang_limi";
	private static final String flowerTimeKey = "flower_time";
	private static final String flowerLimitKey = "flower_limi";
	/**
	 * Which picker is open: 1 incense, 2 flower, 3 fruit; 0 until the first picker opens. The
	 * offeringList click handler branches on it.
	 */
	private int currentTab = 0;
	private String titleText;
	private String userId = defaultUserId;
	/**
	 * Id of the image on the current page, or -1 after swiping past the last id; it is the target
	 * of every offer and payment.
	 */
	private int selectedOfferingId = 0;
	private UserManager userSession;
	private int requestType = 0;
	private float density;
	private ArrayList<MenuPopup.MenuItem2> menuItems;
	private MMCTopBarView topBarView;
	private SharedPreferences prefs;
	/**
	 * Per-instance flag, so the login prompt after an incense offering appears at most once while
	 * this activity lives.
	 */
	private boolean hasShownXiangTip = false;
	/**
	 * True from payOffering until payCallback answers; while set, picker taps only show a toast.
	 */
	private boolean isPaying = false;
	/**
	 * Receives the result of every addMerit call made here, both the direct incense grants and the
	 * paid purchases.
	 */
	SelectionListener<MeritAction> payCallback = new SelectionListener<MeritAction>() {

		@Override
		public void onItemChanged(int code) {
			// Each failure code clears the paying flag; only code 10092 also shows a dialog, and
			// every other code is silent.
			isPaying = false;
			if (code == 10092) {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							dialog.dismiss();
						}
					}
				};
				new CustomDialog.Builder(LifoActivity.this).setTitle(R.string.xiuxing_register_dialog_title)
						.setMessage(getString(R.string.xiuxing_lifo_pay_merit_less)).setPositiveButton(R.string.xiuxing_dialog_know, listener).show();
			}
		}

		// On success the returned merit, practice and upgrade values replace the cached UserInfo
		// and are saved, so onResume shows the new merit.
		@Override
		public void onItemSelected(MeritAction action) {
			isPaying = false;
			if (action != null) {
				if (action.getBonusPractice() > 0) {

					String message = String.format(getString(R.string.xiuxing_lifo_merit), action.getBonusPractice());
					Navigator.showToast(LifoActivity.this, message);
				}
				userInfo.setMerit(action.getMerit());
				userInfo.setPractice(action.getPractice());
				userInfo.setUpgradeExperience(action.getUpgrade());
				userSession.saveUserInfo(userInfo);

				// pendingParams is set only by payOffering, and the picker tap handler clears it
				// first; so the direct incense grant never records a second offering here, while a
				// paid purchase records its offering only after the payment succeeds.
				if (pendingParams != null) {
					// The foPos entry holds the image id that confirmPay was given, not a page
					// position, and it goes to offer unchanged.
					int offeringPosition = Integer.valueOf(pendingParams.get("foPos"));
					int giftPosition = Integer.valueOf(pendingParams.get("gpPos"));
					String giftType = pendingParams.get("gpType");
					offer(offeringPosition, giftType, giftPosition);

					pendingParams = null;
				}
			}
		}
	};
	public ResultCallback<BaseData> requestCallback = new ResultCallback<BaseData>() {

		@Override
		public void onResult(BaseData data) {
			if (data.getStatus() == 1) {
				return;
			}
			data.getStatus();
		}
	};

	/**
	 * Set after an offering or a new image request; the first back press then opens the dedication
	 * dialogs and clears it, and the next back press leaves.
	 */
	private boolean pendingReturn = false; // 供养后返回时需要弹出回向功德对话框
	/**
	 * Each item takes list.size() as its index, so the introduction item gets 0 and the settings
	 * item 1 when the list starts empty, as onSetupRightButton passes it.
	 */
	private void addMenuItems(Button view, ArrayList<MenuPopup.MenuItem2> list) {
		list.add(new MenuPopup.MenuItem2(list.size(), getString(R.string.xiuxing_lifo_introduce), new MenuPopup.OnMenuItemClickListener() {
			@Override
			public void onClick(View view, MenuPopup popup) {
				MobclickAgent.onEvent(LifoActivity.this, "lifo-drawer", "礼佛介绍");
				startActivity(new Intent(LifoActivity.this, LiFoIntroduceActivity.class));
			}
		}));

		list.add(new MenuPopup.MenuItem2(list.size(), getString(R.string.xiuxing_bottom_more), new MenuPopup.OnMenuItemClickListener() {
			@Override
			public void onClick(View view, MenuPopup popup) {
				MobclickAgent.onEvent(LifoActivity.this, "lifo-drawer", "设置");
				Intent intent = new Intent(LifoActivity.this, RemindSettingActivity.class);
				intent.putExtra("remind_flags", 0);
				startActivity(intent);
				popup.close();
			}
		}));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 返回结果
		if (requestCode == 2200) {
			// Result from FoXiangActivity, which the foxiang tap starts with request code 2200.
			if (resultCode == RESULT_OK) {
				// The list is refilled in place, not replaced, because the adapter holds this same
				// list object.
				offeringIdList.clear();
				offeringIds = dataStore.getFoxiangIds(userId);
				for (int i = 0; i < offeringIds.length; i++) {
					offeringIdList.add(String.valueOf(offeringIds[i]));
					// After the loop the selection and the title point at the last id, e.g. ids
					// {3, 7} leave selectedOfferingId 7 and the title foNames[7].
					selectedOfferingId = offeringIds[i];
				}
				updateTitle(offeringIds.length - 1);
				offeringAdapter.notifyDataSetChanged();
				this.showRequestSuccessTip();
				// A new request counts like an offering, so the next back press offers the
				// dedication first.
				pendingReturn = true;
			}
		} else if (requestCode == 1110) {
			// Result of the login screen started by showLoginPrompt with request code 1110.
			if (resultCode == RESULT_OK) {
				if (userSession.isLoggedIn()) {
					userId = this.userSession.getUserId();
					// Moves logged-out records to the new id once per install; later logins skip
					// the rename.
					if (!prefs.getBoolean("lifo_update", false)) {
						this.dataStore.updateUsername(defaultUserId, userId);
						prefs.edit().putBoolean("lifo_update", true).commit();
					}
					this.showHuixiangDialog();
				} else {
					userId = defaultUserId;
				}
				// Views and adapters are built again so that they read records under the new
				// userId.
				this.initViews();
			}
		}

	}

	/**
	 * Binds the views, builds the FoxiangAdapter over the stored ids and attaches listeners for
	 * page taps, offering picks and page switches; onActivityResult calls it again after a login.
	 */
	public void initViews() {
		broadcastButton = (Button) findViewById(R.id.guangbofofa);
		gongdeButton = (ImageButton) findViewById(R.id.gongdexiang);
		meritTextView = (TextView) findViewById(R.id.xiuxing_lifo_merit);

		// With no stored ids, updateTitle(0) shows the default title and selectedOfferingId keeps
		// its earlier value.
		offeringIds = dataStore.getFoxiangIds(userId);
		updateTitle(0);
		if (offeringIds.length > 0) {
			selectedOfferingId = offeringIds[0];
		}

		// Channels containing neither CN nor GM leave the merit text at its layout visibility.
		String channel = ChannelInfo.getChannel(this);
		if (channel.contains("CN")) {
			meritTextView.setVisibility(View.VISIBLE);
		} else if (channel.contains("GM")) {
			meritTextView.setVisibility(View.INVISIBLE);
		}

		viewFlow = (ViewFlow) findViewById(R.id.view_flow);
		viewFlow.setSideBuffer(12);

		broadcastButton.setOnClickListener(this);
		gongdeButton.setOnClickListener(this);
		meritTextView.setOnClickListener(this);

		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewFlow.getLayoutParams();
		float marginTop = layoutParams.topMargin;
		// getScreenHeight returns a float, so the ratio keeps fractions: at 1280 px the top margin
		// becomes 2 * 1.6 = 3.2 times the layout value, and at 480 px it becomes 0.6 times.
		if (getScreenHeight() > 800) {
			marginTop = 2 * (getScreenHeight() / 800) * marginTop;
		} else {
			marginTop = (getScreenHeight() / 800) * marginTop;
		}
		layoutParams.setMargins(0, (int) marginTop, 0, 0);
		offeringIdList = new ArrayList<String>();

		for (int i = 0; i < offeringIds.length; i++) {
			offeringIdList.add(String.valueOf(offeringIds[i]));
		}

		// Only a screen exactly 320 px tall passes true to the adapter.
		if (getScreenHeight() == 320) {
			offeringAdapter = new FoxiangAdapter(this, offeringIdList, true, userId);
		} else {
			offeringAdapter = new FoxiangAdapter(this, offeringIdList, false, userId);
		}

		// Lifting a finger on a page closes the picker and toggles the top bar: a visible bar
		// slides up by its own height over 500 ms and becomes invisible at the end, and a hidden
		// bar is shown and slides back down from that height.
		offeringAdapter.setOnItemTouchListener(new FoxiangAdapter.OnItemTouchListener() {

			@Override
			public void onItemTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (offeringList.getVisibility() == View.VISIBLE) {
						offeringList.setVisibility(View.GONE);
					}
					TranslateAnimation animation;
					if (getTopBar().getVisibility() == View.VISIBLE) {
						animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
								-getTopBar().getHeight());

						animation.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// Closes the menu popup as well, since it is anchored below the
								// top bar that is being hidden.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (popupMenu != null && popupMenu.isShowing()) {
											popupMenu.close();
										}
										getTopBar().setVisibility(View.INVISIBLE);
									}
								});
							}
						});
					} else {
						getTopBar().setVisibility(View.VISIBLE);
						animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -getTopBar().getHeight(),
								Animation.ABSOLUTE, 0);
					}
					animation.setDuration(500);
					getTopBar().startAnimation(animation);

				}
			}
		});

		// Each tap reloads the record of the selected image, so the checks below use the state
		// stored last, including offerings made a moment ago.
		offeringAdapter.setOnItemClickListener(new FoxiangAdapter.OnItemClickListener() {

			@Override
			public void onClick(View v) {
				LiFoVo vo = dataStore.loadLiFoVo(userId, selectedOfferingId);
				int id = v.getId();
				if (id == R.id.xianglu) {
					MobclickAgent.onEvent(LifoActivity.this, "lifo", "香炉");
					if (vo.getRequestState() == 1) { // 已恭请佛像
						// A slot opens the picker when it is empty (stored position 0), has no
						// time, or has reached its limit; e.g. incense with a 2-hour limit offered
						// 3 hours before currentTime opens the picker, while one offered 1 hour
						// before shows the remaining time instead.
						if (vo.getXiangPosition() <= 0 || vo.getXiangTime() <= 0 || (currentTime - vo.getXiangTime()) >= TimeUtil.hoursToMillis(vo.getXiangLimi())) {
							offeringList.setAdapter(new IconSelectAdapter(xiangIcons, xiangNames, ImageSizes.sizeSteps6, LifoActivity.this));
							offeringList.setVisibility(View.VISIBLE);
							currentTab = 1;
							return;
						} else {
							// Stored positions are one-based (offer saves position + 1), so the
							// name index subtracts 1.
							showRemainingTime(xiangNames[vo.getXiangPosition() - 1], vo.getXiangTime(), vo.getXiangLimi());
						}
					} else {
						showNoSelectionTip();
					}
				} else if (id == R.id.flower_left || id == R.id.flower_right) { // 花瓶
					MobclickAgent.onEvent(LifoActivity.this, "lifo", "花瓶");
					if (vo.getRequestState() == 1) { // 已恭请佛像
						if (vo.getFlowerPosition() <= 0 || vo.getFlowerTime() <= 0
								|| (currentTime - vo.getFlowerTime()) >= TimeUtil.hoursToMillis(vo.getFlowerLimi())) {
							offeringList.setAdapter(new IconSelectAdapter(flowerIcons, flowerNames, ImageSizes.sizeSteps8, LifoActivity.this));
							offeringList.setVisibility(View.VISIBLE);
							currentTab = 2;
							return;
						} else {
							showRemainingTime(flowerNames[vo.getFlowerPosition() - 1], vo.getFlowerTime(), vo.getFlowerLimi());
						}

					} else {
						showNoSelectionTip();
					}
				} else if (id == R.id.fruit_left || id == R.id.fruit_right) { // 供养水果
					MobclickAgent.onEvent(LifoActivity.this, "lifo", "果盘");
					if (vo.getRequestState() == 1) { // 已恭请佛像
						if (vo.getFruitPositon() <= 0 || vo.getFruitTime() <= 0
								|| (currentTime - vo.getFruitTime()) >= TimeUtil.hoursToMillis(vo.getFruitLimi())) {
							offeringList.setAdapter(new IconSelectAdapter(fruitIcons, fruitNames, ImageSizes.sizeSteps9, LifoActivity.this));
							offeringList.setVisibility(View.VISIBLE);
							currentTab = 3;
							return;
						} else {
							showRemainingTime(fruitNames[vo.getFruitPositon() - 1], vo.getFruitTime(), vo.getFruitLimi());
						}

					} else {
						showNoSelectionTip();
					}
				} else if (id == R.id.foxiang) {
					NetworkUtil.performClickFeedback(v);
					MobclickAgent.onEvent(LifoActivity.this, "lifo", "恭请佛像");
					// The flag and id list tell FoXiangActivity whether to offer a new image or
					// show the current one; its result comes back to onActivityResult with code
					// 2200.
					Intent intent = new Intent(LifoActivity.this, FoXiangActivity.class);
					int[] avaliableOfferings = null;
					// State 0 means this image is not requested yet, so the choice covers every id
					// the user does not hold.
					if (vo.getRequestState() == 0) { // 未申请过某像
						intent.putExtra("request", true);
						avaliableOfferings = getAvailableOfferingIds();
					} else {
						intent.putExtra("request", false);
						avaliableOfferings = new int[] { selectedOfferingId }; // 把已申请过的作为参数
					}
					intent.putExtra("foxianglist", avaliableOfferings);
					startActivityForResult(intent, 2200);
					return;
				}

			}
		});
		viewFlow.setAdapter(offeringAdapter);
		// offeringList is looked up after the adapter listeners are created; they only read it
		// when a tap happens later.
		offeringList = (HorizontalListView) findViewById(R.id.xiuxing_gongping_select);

		offeringList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clearing here means a stale paid choice cannot be replayed by the callback of an
				// unrelated addMerit call.
				pendingParams = null;
				if (isPaying) {
					Navigator.showToast(LifoActivity.this, getString(R.string.xiuxing_lifo_pay_tip));
					return;
				}
				if (currentTab == 1) { // 香
					// Entries below 3 in the incense table (below 3 for flowers, below 4 for
					// fruit) take the direct path; other entries go through confirmPay, which puts
					// the same table entry in its message.
					if (ImageSizes.sizeSteps6[position] < 3) {
						offer(selectedOfferingId, xiangType, position);
						// Incense is recorded first, then positions 0 to 2 ask for merit with the
						// SKU that payOffering maps to the same positions; pendingParams is
						// already null, so the callback adds no second record.
						if (position == 0) {
							getAppContext().addMerit(getAppContext(), "offerings.xiang.pingan", -1, payCallback);
						} else if (position == 1) {
							getAppContext().addMerit(getAppContext(), "offerings.xiang.zhihui", -1, payCallback);
						} else if (position == 2) {
							getAppContext().addMerit(getAppContext(), "offerings.xiang.xiaozai", -1, payCallback);
						} else {
							return;
						}
					} else { // 付费
						confirmPay(selectedOfferingId, xiangType, position);
					}
				} else if (currentTab == 2) { // 花
					if (ImageSizes.sizeSteps8[position] < 3) {
						offer(selectedOfferingId, flowerType, position);
						offeringList.setVisibility(View.GONE);

					} else { // 付费, 给用户提示购买界面
						confirmPay(selectedOfferingId, flowerType, position);
					}
				} else if (currentTab == 3) { // 果
					if (ImageSizes.sizeSteps9[position] < 4) {
						offer(selectedOfferingId, fruitType, position);
					} else { // 付费 ,给用户提示购买界面
						confirmPay(selectedOfferingId, fruitType, position);
					}
				}
			}
		});

		// Runs after every swipe: it moves the selection, retitles, and may warn once about
		// expired offerings.
		viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {

			@Override
			public void onSwitched(View view, int position) {
				// A position past the last id, such as the extra page the adapter may show, clears
				// the selection to -1 with the default title.
				if (offeringIds.length > 0 && position < offeringIds.length) { // 左右滑动
					selectedOfferingId = offeringIds[position];
					updateTitle(position);
					LiFoVo vo = dataStore.loadLiFoVo(userId, selectedOfferingId);
					// Warns when any of the three slots is filled and its time is more than its
					// limit past currentTime; e.g. flowers with a 24-hour limit offered 25 hours
					// earlier trigger the dialog.
					if (!prefs.getBoolean(gpExpireKey, false) // 页面展示时供品过期只弹一次
							&& ((vo.getFlowerPosition() > 0 && vo.getFlowerTime() > 0
									&& currentTime - vo.getFlowerTime() > TimeUtil.hoursToMillis(vo.getFlowerLimi())
									|| vo.getFruitPositon() > 0 && vo.getFruitTime() > 0
									&& currentTime - vo.getFruitTime() > TimeUtil.hoursToMillis(vo.getFruitLimi())
									|| vo.getXiangPosition() > 0 && vo.getXiangTime() > 0
									&& currentTime - vo.getXiangTime() > TimeUtil.hoursToMillis(vo.getXiangLimi())))) {
						showExpireDialog();
					}
				} else { // 全部显示未选中状态

					selectedOfferingId = -1;
					updateTitle(-1);
				}
				if (offeringList.getVisibility() == View.VISIBLE) {
					// 为了在左右滑动过程中，供品选择框消失
					offeringList.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Position -1, or 0 with no ids, gives the default title; any other position must be valid in
	 * offeringIds because it indexes foNames through the id.
	 */
	public void updateTitle(int position) {
		if (position == -1 || (position == 0 && offeringIds.length == 0)) {
			titleText = getString(R.string.xiuxing_lifo_title);
		} else {
			titleText = foNames[offeringIds[position]];
		}
		getTopBar().getTopTextView().setText(titleText);
	}

	/**
	 * Stores the choice in pendingParams, marks a payment as running and asks for merit with the
	 * SKU for this type and position; payCallback records the offering after it succeeds.
	 */
	public void payOffering(int offeringPosition, String giftType, int giftPosition) {
		pendingParams = new HashMap<String, String>();
		pendingParams.put("foPos", String.valueOf(offeringPosition));
		pendingParams.put("gpType", giftType);
		pendingParams.put("gpPos", String.valueOf(giftPosition));

		// The mapping covers incense positions 0 to 6, flower positions 3 to 7 and fruit positions
		// 4 to 8, the same positions that pick the paid path in the picker handler.
		String skuCode = null;
		if (giftType.equals(xiangType)) { // type-position
			if (giftPosition == 0) {
				skuCode = "offerings.xiang.pingan";
			} else if (giftPosition == 1) {
				skuCode = "offerings.xiang.zhihui";
			} else if (giftPosition == 2) {
				skuCode = "offerings.xiang.xiaozai";
			} else if (giftPosition == 3) {
				skuCode = "offerings.xiang.zengyuan";
			} else if (giftPosition == 4) {
				skuCode = "offerings.xiang.zengfu";
			} else if (giftPosition == 5) {
				skuCode = "offerings.xiang.qiuzi";
			} else if (giftPosition == 6) {
				skuCode = "offerings.xiang.zengcai";
			}
		} else if (giftType.equals(flowerType)) { // type-position
			if (giftPosition == 3) {
				skuCode = "offerings.flower.jidan";
			} else if (giftPosition == 4) {
				skuCode = "offerings.flower.wenshu";
			} else if (giftPosition == 5) {
				skuCode = "offerings.flower.hehua";
			} else if (giftPosition == 6) {
				skuCode = "offerings.flower.shanyulan";
			} else if (giftPosition == 7) {
				skuCode = "offerings.flower.mantuoluo";
			}
		} else if (giftType.equals(fruitType)) { // type-position
			if (giftPosition == 4) {
				skuCode = "offerings.fruit.grape";
			} else if (giftPosition == 5) {
				skuCode = "offerings.fruit.renshen";
			} else if (giftPosition == 6) {
				skuCode = "offerings.fruit.cherry";
			} else if (giftPosition == 7) {
				skuCode = "offerings.fruit.pear";
			} else if (giftPosition == 8) {
				skuCode = "offerings.fruit.fotou";
			}
		}
		isPaying = true;
		getAppContext().addMerit(getAppContext(), skuCode, -1, payCallback);
	}

	@Override
	protected void setBackButtonListener(Button backbutton) {
		super.setBackButtonListener(backbutton);
		// Replaces the listener the base class sets, so that the top-bar back button acts like the
		// hardware back key in onKeyDown.
		backbutton.setOnClickListener(new View.OnClickListener() { // 返回键也需要判断是否弹出功德回向回向功德
					@Override
					public void onClick(View arg0) {
						if (pendingReturn) {
							showHuixiangDialog();
							pendingReturn = false;
						} else {
							
							returnToMain();
							LifoActivity.this.finish();
						}
					}
				});

	}

	@Override
	protected void onSetupTitleView(TextView title) {

		title.setText(getResources().getString(R.string.xiuxing_lifo_title));
		super.onSetupTitleView(title);
	}

	/**
	 * Empty words only show a hint; otherwise the record is updated locally at once and uploaded
	 * only when a network connection exists, with the result going to requestCallback.
	 */
	public void submitLifo(String words) {
		if (!TextUtils.isEmpty(words)) {
			Navigator.showToast(LifoActivity.this, getString(R.string.xiuxing_lifo_finish));
			MeditationRewardUtils.updateLifoRecord(LifoActivity.this);
			if (NetworkUtil.isConnected(this)) {
				ApiService.setPracticeInfo(userId, words, NetworkUtil.getDeviceId(this), requestType, requestCallback);
			}
		} else {
			Navigator.showToast(LifoActivity.this, getString(R.string.xiuxing_jilu_empty_tip));//
		}
	}

	/**
	 * 显示供品已供养的时间和剩余的时间
	 */
	public void showRemainingTime(String name, long offerTime, int limit) {
		// Also refreshes the shared currentTime that the page tap and swipe checks use.
		currentTime = System.currentTimeMillis();
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (which == DialogInterface.BUTTON_POSITIVE) {
					dialog.dismiss();
				}
			}
		};
		// The limit is in hours, e.g. incense offered at time T with limit 2 expires at T plus
		// 7,200,000 ms.
		long expireTime = offerTime + TimeUtil.hoursToMillis(limit);

		int hours = TimeUtil.hoursBetween(offerTime, currentTime);
		int minutes = TimeUtil.minutesBetween(offerTime, currentTime);
		int remaningHours = TimeUtil.hoursBetween(currentTime, expireTime);
		int remaningMinutes = TimeUtil.minutesBetween(currentTime, expireTime);

		// If the hours are 0 and both minute counts are 0, the display is forced to 0:01 offered
		// and limit - 1 hours 59 minutes remaining, e.g. 1:59 for incense.
		if (hours == 0 && minutes + remaningMinutes == 0) {
			hours = 0; // 已供养显示为0:01,剩余时间为(limit-1):59
			remaningHours = limit - 1;
			remaningMinutes = 59;
			minutes = 1;
		} else if (minutes + remaningMinutes < 60 && minutes + remaningMinutes > 0) { // 已供养与剩余的分钟数之和不足一小时
			minutes = 60 - remaningMinutes;
		} else if (minutes + remaningMinutes > 60) {
			remaningMinutes = 60 - minutes;
		} else if (minutes + remaningMinutes == 60) {
			remaningHours = limit - hours - (minutes + remaningMinutes) / 60;
		}

		String info = String.format(getString(R.string.xiuxing_lifo_time), name, hours, minutes, remaningHours, remaningMinutes);
		new CustomDialog.Builder(LifoActivity.this).setTitle(R.string.xiuxing_register_dialog_title).setMessage(info)
				.setPositiveButton(R.string.xiuxing_dialog_know, listener).show();
	}

	/*
	 * 计数加一，延时后计数恰为2时提示一次，countKey 为提示标记名称
	 */
	public void showTipAfterDelay(final String message, final String countKey, long delayMillis) {

		// Counts every call under countKey + countSuffix; the delayed check shows the tip only
		// when the stored count is exactly 2, so the second call shows it and the first and third
		// onward do not.
		int count = prefs.getInt(countKey + countSuffix, 0);
		prefs.edit().putInt(countKey + countSuffix, ++count).commit();
		// The count is read again when the delay ends, so another call during the delay can push
		// it past 2 and suppress the tip.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				int count = prefs.getInt(countKey + countSuffix, 0);
				if (count == 2) {

					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The countKey flag is written whichever button closes the dialog;
							// this method never reads it.
							prefs.edit().putBoolean(countKey, true).commit();
							if (which == DialogInterface.BUTTON_POSITIVE) {
								dialog.dismiss();
							}
						}
					};
					new CustomDialog.Builder(LifoActivity.this.getActivity()).setTitle(R.string.xiuxing_register_dialog_title).setMessage(message)
							.setPositiveButton(R.string.xiuxing_dialog_know, listener).setCancelable(false).show();
				}

			}
		}, delayMillis);
	}

	@Override
	protected void onSetupTopBar(MMCTopBarView customLayout) {
		topBarView = customLayout;
		super.onSetupTopBar(customLayout);
	}

	public void showExpireDialog() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (which == DialogInterface.BUTTON_POSITIVE) {
					// Only the positive button sets the flag, so the warning can return on later
					// swipes until it is confirmed.
					LifoActivity.this.prefs.edit().putBoolean(gpExpireKey, true).commit();
					dialog.dismiss();
				}
			}
		};
		new CustomDialog.Builder(LifoActivity.this).setTitle(R.string.xiuxing_register_dialog_title).setMessage(R.string.xiuxing_lifo_expire)
				.setPositiveButton(R.string.xiuxing_dialog_know, listener).show();
	}

	/**
	 * Saves the offering for an image with a one-based position, the current time and the slot's
	 * hour limit, schedules the slot's second-use tip and marks that a dedication is due.
	 */
	public void offer(int offeringId, String type, int giftPosition) {
		String offerTime = String.valueOf(System.currentTimeMillis());
		String timeKey = null;
		String limitKey = null;
		String timeLimit = null;
		if (type.equals(flowerType)) {
			timeKey = flowerTimeKey;
			limitKey = flowerLimitKey;
			// Flowers and fruit last 24 hours and incense 2 hours; the limit is stored as a string
			// that is later read back as hours.
			timeLimit = String.valueOf(24); // 供养过期时间
			showTipAfterDelay(getString(R.string.xiuxing_lifo_flower), flowerPayKey, 2000l);
		} else if (type.equals(fruitType)) {
			timeKey = fruitTimeKey;
			limitKey = fruitLimitKey;
			timeLimit = String.valueOf(24);
			showTipAfterDelay(getString(R.string.xiuxing_lifo_fruit), fruitPayKey, 1500l);
		} else if (type.equals(xiangType)) {
			timeKey = xiangTimeKey;
			limitKey = xiangLimitKey;
			timeLimit = String.valueOf(2);
		}

		pendingReturn = true;
		// The adapter is refreshed only when saveRecord reports a positive result, so a failed
		// save leaves the pages unchanged.
		if (dataStore.saveRecord(userId, offeringId, type, giftPosition + 1, timeKey, offerTime, limitKey, timeLimit) > 0) { // 供养记录
			offeringAdapter.notifyDataSetChanged();
		}
		if (type.equals(xiangType)) {
			// Two seconds after an incense offering, a logged-out user is asked once to log in; a
			// login in between changes userId and skips the prompt.
			new Handler().postDelayed(new Runnable() { // 未登录时提示登录
						@Override
						public void run() {
							if (!userId.equals(defaultUserId)) {
								return;
							}
							if (!hasShownXiangTip) {
								showLoginPrompt();
								hasShownXiangTip = true;
							}
						}
					}, 2000l);
		}

		if (offeringList.getVisibility() == View.VISIBLE) {
			offeringList.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onSetupRightButton(Button rightButton) {
		rightButton.setBackgroundResource(R.drawable.xiuxing_more_2);
		// Builds the menu items before the click listener can open the popup, since popupWindow
		// sizes itself from menuItems.
		rightButton.setWidth(40);
		rightButton.setHeight(40);
		menuItems = new ArrayList<MenuPopup.MenuItem2>();
		this.addMenuItems(rightButton, menuItems);
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow(v);
			}
		});
		super.onSetupRightButton(rightButton);
	}

	/**
	 * The title shows the cached merit; only the positive button on a connected device starts
	 * payOffering, and the negative button closes the dialog without paying.
	 */
	public void confirmPay(int offeringId, String type, int giftPosition) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (which == DialogInterface.BUTTON_POSITIVE) {
					if (NetworkUtil.isConnected(LifoActivity.this)) {
						payOffering(offeringId, type, giftPosition);
					} else {
						Navigator.showToast(LifoActivity.this, getString(R.string.xiuxing_lifo_pay_net_error));
					}
				}
			}
		};
		String msg = null;
		if (type.equals(flowerType)) {
			// Flowers and fruit use the same message string with a final argument of 1, while
			// incense uses its own string with 2.
			msg = String.format(getString(R.string.xiuxing_lifo_pay_fruit), flowerNames[giftPosition], ImageSizes.sizeSteps8[giftPosition], 1);
		} else if (type.equals(fruitType)) {
			msg = String.format(getString(R.string.xiuxing_lifo_pay_fruit), fruitNames[giftPosition], ImageSizes.sizeSteps9[giftPosition], 1);
		} else if (type.equals(xiangType)) {
			msg = String.format(getString(R.string.xiuxing_lifo_pay_xiang), xiangNames[giftPosition], ImageSizes.sizeSteps6[giftPosition], 2);
		}
		String title3 = String.format(getString(R.string.xiuxing_lifo_pay_dialog_tip), userInfo.getMerit());
		new CustomDialog.Builder(LifoActivity.this).setTitle(title3).setMessage(msg).setPositiveButton(R.string.xiuxing_confirm, listener)
				.setNegativeButton(R.string.xiuxing_cancel, listener).show();
	}

	/**
	 * Reads the four name arrays and resolves userId; it must run before initViews, which needs
	 * foNames and userId.
	 */
	public void loadData() {
		xiangNames = getResources().getStringArray(R.array.xiuxing_lifo_gongping_xiang);
		fruitNames = getResources().getStringArray(R.array.xiuxing_lifo_gongping_fruit);
		flowerNames = getResources().getStringArray(R.array.xiuxing_lifo_gongping_flower);
		foNames = getResources().getStringArray(R.array.xiuxing_fo_name);

		userSession = UserManager.getInstance();
		userInfo = userSession.getUserInfo();
		if (userSession.isLoggedIn()) {
			userId = userSession.getUserId();
			boolean flag = prefs.getBoolean("lifo_update", false);
			if (!flag) {
				this.dataStore.updateUsername(defaultUserId, userId);
				prefs.edit().putBoolean("lifo_update", true).commit();
			}
		} else {
			userId = defaultUserId;
		}

	}

	/**
	 * Returns the ids 0 to 13 that the user has not yet requested, in ascending order, or all 14
	 * when none are held.
	 */
	public int[] getAvailableOfferingIds() {
		int[] hadOfferings = dataStore.getFoxiangIds(userId);
		int[] allOfferings = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13 };
		int[] temp = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
		int index = 0;
		// Unheld ids are packed into temp from the front, and the remaining slots stay -1.
		for (int i = 0; i < allOfferings.length; i++) {
			boolean isHaved = false;
			for (int j = 0; j < hadOfferings.length; j++) {
				if (hadOfferings[j] == allOfferings[i]) {
					isHaved = true;
				}
			}
			if (!isHaved) {
				temp[index] = allOfferings[i];
				index++;
			}
		}
		int countAvps = 0;// 可用循环计数用
		// The first -1 gives the count; e.g. holding ids 0 and 5 leaves 12 ids and then a -1 at
		// index 12.
		for (countAvps = 0; countAvps < temp.length; countAvps++) {
			if (temp[countAvps] == -1) {
				break;
			}
		}
		// When no slot is -1 the count reads 14 and is reset to 0; that happens only when nothing
		// is held, which the check below then turns into the full list.
		if (countAvps >= temp.length) {
			countAvps = 0;
		}

		int[] avaliableOfferings = new int[countAvps];
		for (int i = 0; i < avaliableOfferings.length; i++) {
			avaliableOfferings[i] = temp[i];
		}
		if (hadOfferings == null || hadOfferings.length == 0) {
			avaliableOfferings = allOfferings;
		}
		return avaliableOfferings;

	}

	/**
	 * Shown when a slot is tapped on an image that is not requested yet.
	 */
	public void showNoSelectionTip() {
		new CustomDialog.Builder(getActivity()).setMessage(R.string.xiuxing_shanggongping_tip).setPositiveButton(R.string.xiuxing_dialog_know, null)
				.show();
	}

	public void showRequestSuccessTip() {
		// Shown only for the first successful request; the flag is written right after show, so a
		// dialog left without tapping is not shown again.
		if (!prefs.getBoolean(requestTipKey, false)) {

			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						// Confirming opens the second guide dialog, unless PreferenceStore reports
						// that guide as done.
						if (!PreferenceStore.isGuideLifo2(getActivity())) {
							new NetworkErrorDialog(getActivity(), 2).show();
						}
					}
				}
			};
			new CustomDialog.Builder(getActivity()).setMessage(R.string.xiuxing_lifo_request_succesed_tip)
					.setPositiveButton(R.string.xiuxing_dialog_know, listener).show();
			prefs.edit().putBoolean(requestTipKey, true).commit();
		}
	}

	public void showHuixiangDialog() { // 回向功德提示
		// The first time, a dialog that cannot be cancelled explains dedication, and only its
		// positive button sets the flag and continues; later calls go straight to the share
		// dialog.
		if (!prefs.getBoolean(huixiangKey, false)) {

			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						showShareDialog();
						prefs.edit().putBoolean(huixiangKey, true).commit();
					}
				}
			};

			new CustomDialog.Builder(getActivity()).setTitle(R.string.xiuxing_lifo_huixiang_1_title).setMessage(R.string.xiuxing_lifo_huixiang_1_content)
					.setPositiveButton(R.string.xiuxing_confirm, listener).setCancelable(false).show();
		} else {
			showShareDialog();
		}
	}

	/**
	 * Builds the dedication dialog with a prefilled text; its two buttons either submit the words
	 * directly or share to the WeChat timeline, and each then schedules the incense tip.
	 */
	public void showShareDialog() { // 显示回向对话框
		final Dialog dialog = new Dialog(this, R.style.custtom_dialog) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
			}
		};
		dialog.setContentView(R.layout.xiuxing_lifo_huixiang_2_dialog);
		dialog.setCancelable(true);
		final EditText input = (EditText) dialog.findViewById(R.id.xiuxing_huixiang_input);
		String defaultHuixiangWord = getString(R.string.huixianggongde_content);
		input.setText(defaultHuixiangWord);
		// Places the cursor after the default text so that typing appends to it.
		input.setSelection(defaultHuixiangWord.length());
		Button ok = (Button) dialog.findViewById(R.id.xiuxing_lifo_huixiang_2_confirm);
		final Button ok2 = (Button) dialog.findViewById(R.id.xiuxing_lifo_huixiang_2_confirm_2);

		ok2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(LifoActivity.this, "lifo", "直接回向");
				String words = input.getText().toString();
				submitLifo(words);
				// Uses the incense tip counter, so the tip appears on the second dedication from
				// either button.
				showTipAfterDelay(getString(R.string.xiuxing_lifo_xiang), xiangPayKey, 3000l);
				dialog.dismiss();
			}
		});

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(LifoActivity.this, "lifo", "微信朋友圈回向");
				String contents = String.format(getString(R.string.xiuxing_huixiang_lifo_tip), LifoActivity.this.titleText);
				// findByType(6) is cast to the timeline plugin; the share text includes the
				// current page title.
				WechatTimeLineSharePlugin share = (WechatTimeLineSharePlugin) ShareManager.getInstance(LifoActivity.this).findByType(6);
				Bitmap bmp = ShareUtil.createShareBitmap(LifoActivity.this);
				share.share(LifoActivity.this.getActivity(), getString(R.string.xiuxing_share_url), bmp, contents, getString(R.string.xiuxing_lifo_gp_share));
				showTipAfterDelay(getString(R.string.xiuxing_lifo_xiang), xiangPayKey, 3000l);
				dialog.dismiss();
			}
		});
		// A dialog is not shown over an activity that is already finishing, e.g. when this is
		// reached during a back press.
		if (!this.isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * The positive button starts login with request code 1110, whose result onActivityResult
	 * handles; the negative button only closes.
	 */
	public void showLoginPrompt() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					UserManager.startLoginForResult(LifoActivity.this.getActivity(), 1110);
				}
			}
		};
		new CustomDialog.Builder(LifoActivity.this).setTitle(R.string.xiuxing_register_dialog_title).setMessage(R.string.xiuxing_register_dialog_tip)
				.setPositiveButton(R.string.xiuxing_register_dialog_bt1, listener).setNegativeButton(R.string.xiuxing_chanzuo_stop_btn_2, listener).show();
	}

	/**
	 * Returns the height in pixels as a float, so callers divide without integer truncation.
	 */
	public float getScreenHeight() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.heightPixels;
	}

	/**
	 * If the root activity of the top task is MainActivity, it sets result 200 with an extra and
	 * relies on the caller's finish to return there; otherwise it opens the main screen.
	 */
	public void returnToMain() { // 回向功德停留到主页面，不重新建立activity进入
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		String baseActivityClassName;
		// Only the top task is requested, and its root activity decides the path.
		List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
		if (taskList != null) {
			ActivityManager.RunningTaskInfo task = taskList.get(0);
			baseActivityClassName = task.baseActivity.getClassName();
			Logger.debug("baseActivityClassName= " + baseActivityClassName);

			if ("oms.mmc.xiuxingzhe.MainActivity".equalsIgnoreCase(baseActivityClassName)) { // 可以拿到Activity的类名，结束当前，并返回
				Intent intent = new Intent();
				intent.putExtra("ext_flag", "param_xiuxing");
				setResult(200, intent);
			} else {
				Navigator.openMain(LifoActivity.this);
			}
		} else {
			Navigator.openMain(LifoActivity.this);
		}

	}

	/**
	 * The merit button and the merit text both open MeritActivity with the slide transition; the
	 * broadcast button shares an image and returns before that transition.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.gongdexiang) {
			MobclickAgent.onEvent(this, "lifo", "功德");
			startActivity(new Intent(getActivity(), MeritActivity.class));

		} else if (view.getId() == R.id.guangbofofa) {
			MobclickAgent.onEvent(this, "lifo", "广播佛法");
			String share = getString(R.string.xiuxing_share_lifo_shouye);
			Bitmap thumb = ShareUtil.createShareBitmap(LifoActivity.this);
			ShareUtil.shareImage(getActivity(), thumb, share);
			// Marks a share as started in the static state of BroadcastSender.
			BroadcastSender.state = 1;
			return;
		} else if (view.getId() == R.id.xiuxing_lifo_merit) {
			MobclickAgent.onEvent(this, "lifo", "功德");
			startActivity(new Intent(getActivity(), MeritActivity.class));
		} else {
			return;
		}
		ActivityTransition.slideIn(getActivity());

	}

	/**
	 * Top-bar settings are applied before super.onCreate; dataStore, prefs and currentTime are set
	 * before loadData and initViews, which use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setShowTopBar(true);
		setFloatTop(true);
		super.onCreate(savedInstanceState);
		View contentView = new LifoDecorView(this);
		setContentView(contentView);
		dataStore = LiFoDao.getInstance(this);
		density = getResources().getDisplayMetrics().density;
		currentTime = System.currentTimeMillis();
		prefs = getSharedPreferences("userinfo", Context.MODE_PRIVATE);

		// Shows the first guide dialog until PreferenceStore reports it as done.
		if (!PreferenceStore.isGuideLifo1(this)) {
			new NetworkErrorDialog(LifoActivity.this, 1).show();
		}
		loadData();
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key follows the same rule as the top-bar back button: a pending dedication
			// opens first, and only a second press leaves.
			if (pendingReturn) {
				showHuixiangDialog();
				pendingReturn = false;
			} else {
				returnToMain();
				LifoActivity.this.finish();
			}
			// The event is consumed in both cases, so the default back handling never runs.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the merit on every return, e.g. after a payment or after MeritActivity;
		// userInfo is filled in loadData.
		if (userInfo != null) {
			meritTextView.setText(String.valueOf(userInfo.getMerit()));
		}

	}

	/**
	 * Builds the popup once from menuItems, sized from the screen, and places it under the top
	 * bar; later calls show it again while it is closing and close it otherwise.
	 */
	public void popupWindow(View anchor) {
		if (popupMenu == null) {
			int[] location = new int[2]; // Used to save the layout position of relativelayout
			topBarView.getLocationInWindow(location); // Retrieves the layout location
			MenuPopup.Builder builder = new MenuPopup.Builder(this);
			Display display = getWindowManager().getDefaultDisplay();
			int width = 0, height = 0;
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			// E.g. a 1080 x 1920 screen with density 3 and two items gives width 270 and height
			// 192 * 2 + 54 = 438.
			width = (int) (metrics.widthPixels * 0.25);
			height = (int) (metrics.heightPixels * 0.1);
			builder.setWidth2(width);
			builder.setHeight2(height * menuItems.size() + (int) (18 * density));
			builder.setOffsets(location);
			builder.setItems(menuItems.toArray(new MenuPopup.MenuItem2[menuItems.size()]));

			popupMenu = builder.create();
			popupMenu.setBackgroundRes(R.drawable.xiuxing_popwindow_bg, 0);
			popupMenu.showAtLocation(((View) anchor.getParent()), Gravity.RIGHT | Gravity.TOP, 0, location[1] + topBarView.getHeight());
			popupMenu.setOutsideTouchable(true);
		} else {
			// A popup already built keeps its first size and items and is only shown again at the
			// top bar's current position.
			if (popupMenu.isClosing()) {
				int[] location = new int[2]; // Used to save the layout position of relativelayout
				topBarView.getLocationInWindow(location); // Retrieves the layout location
				popupMenu.showAtLocation(((View) anchor.getParent()), Gravity.RIGHT | Gravity.TOP, 0, location[1] + topBarView.getHeight());

			} else {
				popupMenu.close();
			}
		}
		// The anchor takes focus from touch after each toggle, whether the popup was opened or
		// closed.
		anchor.requestFocusFromTouch();
	}

}
