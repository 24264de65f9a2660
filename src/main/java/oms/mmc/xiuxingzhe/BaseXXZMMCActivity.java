/*
 * Base activity for the app's screens: it registers itself with the application's AppContext when
 * created and removes itself when destroyed. While resumed it listens for the
 * "oms.mmc.xiuxingzhe.ACTION_MSG" broadcast, whose Notice travels as the serializable "ext_data"
 * extra. handleNotice turns a level-up part into a saved user-info update plus an upgrade dialog,
 * and a badge part into a badge dialog; both dialogs can share. It also offers a lazily built
 * BitmapManager and a switch for the translucent status bar flag.
 */
package oms.mmc.xiuxingzhe;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import oms.mmc.app.fragment.BaseMMCFragmentActivity;
import oms.mmc.util.Logger;
import oms.mmc.util.ActivityMarker;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.bean.Notice;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.util.BitmapManager;
import oms.mmc.xiuxingzhe.util.Constants;
import oms.mmc.xiuxingzhe.util.ImageUtils;
import oms.mmc.xiuxingzhe.util.ShareUtil;
import oms.mmc.xiuxingzhe.util.StringUtils;

public class BaseXXZMMCActivity extends BaseMMCFragmentActivity  implements ActivityMarker{



	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and is paired with removeActivity in onDestroy, so the
		// application's activity list gains and loses this instance once each.
		getAppContext().addActivity(this);
		super.onCreate(savedInstanceState);
		
	}
	
	
	@Override
	protected void onDestroy() {
		getAppContext().removeActivity(this);
		super.onDestroy();
		
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

	}

	@Override
	protected void onPause() {
		// The receiver is registered in onResume and unregistered here, so notices arrive only
		// while the activity is resumed; the pair must stay balanced, since unregistering a
		// receiver that is not registered throws IllegalArgumentException.
		unregisterReceiver(noticeReceiver);
		super.onPause();
		
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter("oms.mmc.xiuxingzhe.ACTION_MSG");
		// registerReceiver returns the latest sticky broadcast that matches the filter, or null,
		// so a notice sent while this activity was paused is still handled when it resumes.
		Intent intent = registerReceiver(noticeReceiver, filter);
		if (intent != null) {
			Notice notice = (Notice) intent.getSerializableExtra("ext_data");
			if (notice != null) {
				Logger.d("[msg] find stickly message.");
				handleNotice(notice);
			}
		}
		
	}
	
	
	
	/**
	 * 收到消息
	 */
	private BroadcastReceiver noticeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the action registered in onResume is handled; a broadcast without a Notice
			// extra is logged and dropped.
			if (intent == null || action == null || !"oms.mmc.xiuxingzhe.ACTION_MSG".equals(action)) {
				return;
			}
			Notice notice = (Notice) intent.getSerializableExtra("ext_data");
			Logger.d("[msg] Message received. " + notice);
			if (notice != null) {
				handleNotice(notice);
			}
		}
	};
	
	/**
	 * 处理消息。
	 * 
	 * @param notice
	 */
	protected void handleNotice(Notice notice) {
		Logger.d("[msg] begin handle message.");
		
		//升级提示
		Notice.LevelUp levelUp = notice.getLevelUp();
		// A notice may carry both parts; the level-up dialog is then shown before the badge
		// dialog.
		if (levelUp != null) {
			// Level, merit and practice from the notice overwrite the stored user info, and it is
			// saved before the dialog appears.
			UserManager um = UserManager.getInstance();
			UserInfo u = um.getUserInfo();
			u.setLevel(levelUp.level);
			u.setMerit(levelUp.merit);
			u.setPractice(levelUp.practice);
			um.saveUserInfo(u);
			
			showUpgradeDialog(this, levelUp.level, levelUp.bonus);
		}
		
		//徽章
		Notice.BadgeUp badgeUp = notice.getBadgeUp();
		if (badgeUp != null) {
			showBadgeUpDialog(this, badgeUp);
		}
		
	}
	
	
	
	/**
	 * 提升Dialog
	 * @param context
	 */
	private void showUpgradeDialog(final Context context, int level, int gongde) {
		Logger.d("[msg] upgradeDialog now..");
		final Dialog dialog = new Dialog(context, R.style.custtom_dialog);
		dialog.setContentView(R.layout.xiuxing_upgrade_dialog);

		Button share = (Button) dialog.findViewById(R.id.xiuxing_upgrade_share);
		Button close = (Button) dialog.findViewById(R.id.xiuxing_upgrade_close);
		ImageView img = (ImageView) dialog.findViewById(R.id.xiuxing_upgrade_image);
		// Level 3 picks levelIcons[2]; level 12 picks the last entry; level 0 or below sets no
		// image, so the icon keeps its layout visibility.
		if (level > 0) {
			int i = level > 10 ? Constants.levelIcons[Constants.levelIcons.length - 1] : Constants.levelIcons[level - 1];
			img.setImageResource(i);
			img.setVisibility(View.VISIBLE);
		}
		TextView gongdeTxt = (TextView) dialog.findViewById(R.id.xiuxing_upgrade_gongde);
		gongdeTxt.setText(String.valueOf(gongde));

		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Activity activity = ((Activity) context);
				// The share button shares a capture of the activity screen with the upgrade share
				// text.
				Bitmap bitmap = ShareUtil.getScreenBitmap(BaseXXZMMCActivity.this);
				String shareUrl = context.getString(R.string.xiuxing_share_url);
				ShareUtil.shareImage(activity, bitmap, context.getString(R.string.xxz_upgrade_share_text));

			}
		});// 分享
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});// 关闭

		dialog.show();
	}
	
	
	/**
	 * 显示徽章弹出框。
	 */
	private void showBadgeUpDialog(final Context context, final Notice.BadgeUp content) {
		Logger.d("[msg] badgeUpDialog now..");
		final Dialog dialog = new Dialog(context, R.style.custtom_dialog);
		dialog.setContentView(R.layout.xiuxing_badge_up_dialog);
		Button share = (Button) dialog.findViewById(R.id.xiuxing_badge_up_dialog_share);
		Button close = (Button) dialog.findViewById(R.id.xiuxing_badge_up_dialog_cancal);
		final ImageView img = (ImageView) dialog.findViewById(R.id.xiuxing_badge_up_dialog_icon);
		TextView title = (TextView) dialog.findViewById(R.id.xiuxing_badge_up_dialog_title);
		TextView cont = (TextView) dialog.findViewById(R.id.xiuxing_badge_up_dialog_content);

		// A null or empty name or content leaves the layout's own text in place.
		if (content.badgeName != null && !StringUtils.isEmpty(content.badgeName)) {
			title.setText(StringUtils.convertText(context, content.badgeName));
		}
		if (content.badgeContent != null && !StringUtils.isEmpty(content.badgeContent)) {
			cont.setText(StringUtils.convertText(context, content.badgeContent));
		}
		
		// The a1 icon is the fallback for any badgeType outside 1 to 10; types 1 to 3 use the a
		// icons, 4 to 6 the b icons, and 7 to 10 the c icons.
		Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.xiuxing_health_badge_a1_icon);
		if (content.badgeType == 1) {
			b = BitmapFactory.decodeResource(getResources(), R.drawable.xiuxing_health_badge_a1_icon);
		} else if (content.badgeType == 2) {
			b = BitmapFactory.decodeResource(getResources(), R.drawable.xiuxing_health_badge_a2_icon);
		} else if (content.badgeType == 3) {
			b = BitmapFactory.decodeResource(getResources(), R.drawable.xiuxing_health_badge_a3_icon);
		} else if (content.badgeType == 4) {
			b = BitmapFactory.decodeResource(getResources(), R.drawable.xiuxing_health_badge_b1_icon);
		} else if (content.badgeType == 5) {
			b = BitmapFactory.decodeResource(getResources(), R.drawable.xiuxing_health_badge_b2_icon);
		} else if (content.badgeType == 6) {
			b = BitmapFactory.decodeResource(getResources(), R.drawable.xiuxing_health_badge_b3_icon);
		} else if (content.badgeType == 7) {
			b = BitmapFactory.decodeResource(getResources(), R.drawable.xiuxing_health_badge_c1_icon);
		} else if (content.badgeType == 8) {
			b = BitmapFactory.decodeResource(getResources(), R.drawable.xiuxing_health_badge_c2_icon);
		} else if (content.badgeType == 9) {
			b = BitmapFactory.decodeResource(getResources(), R.drawable.xiuxing_health_badge_c3_icon);
		} else if (content.badgeType == 10) {
			b = BitmapFactory.decodeResource(getResources(), R.drawable.xiuxing_health_badge_c4_icon);
		}
		img.setImageBitmap(b);
		// Built once when the dialog opens and captured by the share listener, so each share
		// reuses the same scaled bitmap.
		final Bitmap shareBitmap = ImageUtils.scaleWithBackground(b, Color.WHITE, 100, 100);

		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Activity activity = ((Activity) context);
				UserInfo user = UserManager.getInstance().getUserInfo();
				String username = "";
				// With no user, or an empty user name, the username parameter stays empty; user
				// "abc" with badge type 4 gives "...username=abc&id=4".
				if (user != null && user.getUserName() != null && !StringUtils.isEmpty(user.getUserName())) {
					username = user.getUserName();
				}
				String shareUrl = String.format("http://badge.example/index.php?m=Index&a=healthBadgeShard&username=%1$s&id=%2$d", username, content.badgeType);
				String badgeContent = content.badgeContent;
				// The badge name is put into the localized share-title format.
				String title = String.format(getString(R.string.xiuxing_health_badge_share_title), content.badgeName);
				ShareUtil.shareWebPage(activity, shareBitmap, title, badgeContent, shareUrl);
				MobclickAgent.onEvent(getActivity(), "xiuxingjiankang", "获得徽章-分享");
			}
		});// 分享
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});// 关闭

		dialog.show();
	}



	private BitmapManager bitmapManager;



	/**
	 * Created on the first call and reused afterwards.
	 */
	public BitmapManager getBitmapManager() {
		if (bitmapManager == null) {
			bitmapManager = new BitmapManager(getActivity());
		}
		return bitmapManager;
	}
	
	
	public AppContext getAppContext(){
		// Casts the Application, so the app's application class must be AppContext or a subclass,
		// or this throws ClassCastException.
		return (AppContext)getApplication();
	}

	/** Turns the window's translucent status bar on or off. */
	public void setTranslucentStatus(boolean on) {
		android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
		int flag = android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// OR sets the flag and AND with its complement clears it; every other window flag keeps
		// its value.
		params.flags = on ? (params.flags | flag) : (params.flags & ~flag);
		getWindow().setAttributes(params);
	}
	
	

}
