/*
 * Shows one health badge, chosen by the badge_index intent extra, with its icon, name and unlock
 * condition, and lets the user share it. onCreate reads the index and the current UserInfo and
 * looks up the views. Then loadBadge fills the badgeName, badgeCondition, shareDescription and
 * badgeBitmap fields and the views from resources. The share button set up in onSetupRightButton
 * reads those same fields, plus the index and user name, when tapped, so it relies on loadBadge
 * having run.
 */
package oms.mmc.xiuxingzhe;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.widget.MMCTopBarView;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.util.ImageUtils;
import oms.mmc.xiuxingzhe.util.ShareUtil;

/**
 * @description  详情
 */
public class BadgeDetailActivity extends BaseXXZMMCActivity {
	
	/**
	 * These start as empty strings and stay empty if badgeIndex matches none of the ten known
	 * indexes, so the name, condition and share text are then blank.
	 */
	private String badgeName = "";
	private String badgeCondition = "";
	private String shareDescription = "";
	
	private ImageView badgeIconView;
	private TextView badgeNameView;
	private TextView badgeConditionView;
	
	/**
	 * Decoded in loadBadge and reused by the share button as the source image for the shared
	 * picture.
	 */
	private Bitmap badgeBitmap;
	
	/**
	 * Selects the badge resources in loadBadge and is also sent as the id parameter of the share
	 * link.
	 */
	private int badgeIndex;
	
	private UserInfo userInfo;
	
	
	
	/**
	 * Must run after setContentView and before loadBadge, which writes into these views.
	 */
	protected void findViews() {
		badgeIconView = (ImageView) findViewById(R.id.xiuxing_health_badge_detail_icon);
		badgeNameView = (TextView) findViewById(R.id.xiuxing_health_badge_detail_name);
		badgeConditionView = (TextView) findViewById(R.id.xiuxing_health_badge_detail_condition);
	}
	
	

	@Override
	protected void onSetupTopBar(MMCTopBarView topBarView) {
		super.onSetupTopBar(topBarView);
		LayoutInflater inflater = LayoutInflater.from(this);
		View title = inflater.inflate(R.layout.xiuxing_title_icon_layout, null);
		TextView titleTextView = (TextView) title.findViewById(R.id.xiuxing_app_title_text);
		titleTextView.setText(getString(R.string.xiuxing_health_badge));
		
		topBarView.getLeftLayout().addView(title);
	}
	
	
	
	// 徽章序号 1-10 依次对应 a1, a2, a3, b1, b2, b3, c1, c2, c3, c4
	protected void loadBadge(){
		// Decoded up front as a fallback, so an index outside 1 to 10 still shows the a1 icon.
		badgeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.xiuxing_health_badge_a1_icon);
		
		if(badgeIndex == 1){
			badgeName 		= getString(R.string.xiuxing_health_badge_a1);
			badgeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.xiuxing_health_badge_a1_icon);
			shareDescription = getString(R.string.xiuxing_health_badge_share_a1);
			badgeCondition = getString(R.string.xiuxing_health_badge_condition_a1);
			
		}else if(badgeIndex == 2){
			badgeName 		= getString(R.string.xiuxing_health_badge_a2);
			badgeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.xiuxing_health_badge_a2_icon);
			shareDescription = getString(R.string.xiuxing_health_badge_share_a2);
			badgeCondition = getString(R.string.xiuxing_health_badge_condition_a2);
			
		}else if(badgeIndex == 3){
			badgeName 		= getString(R.string.xiuxing_health_badge_a3);
			badgeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.xiuxing_health_badge_a3_icon);
			shareDescription = getString(R.string.xiuxing_health_badge_share_a3);
			badgeCondition = getString(R.string.xiuxing_health_badge_condition_a3);
			
		}else if(badgeIndex == 4){
			badgeName 		= getString(R.string.xiuxing_health_badge_b1);
			badgeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.xiuxing_health_badge_b1_icon);
			shareDescription = getString(R.string.xiuxing_health_badge_share_b1);
			badgeCondition = getString(R.string.xiuxing_health_badge_condition_b1);
			
		}else if(badgeIndex == 5){
			badgeName 		= getString(R.string.xiuxing_health_badge_b2);
			badgeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.xiuxing_health_badge_b2_icon);
			shareDescription = getString(R.string.xiuxing_health_badge_share_b2);
			badgeCondition = getString(R.string.xiuxing_health_badge_condition_b2);
			
		}else if(badgeIndex == 6){
			badgeName 		= getString(R.string.xiuxing_health_badge_b3);
			badgeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.xiuxing_health_badge_b3_icon);
			shareDescription = getString(R.string.xiuxing_health_badge_share_b3);
			badgeCondition = getString(R.string.xiuxing_health_badge_condition_b3);
			
		}else if(badgeIndex == 7){
			badgeName = getString(R.string.xiuxing_health_badge_c1);
			badgeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.xiuxing_health_badge_c1_icon);
			shareDescription = getString(R.string.xiuxing_health_badge_share_c1);
			badgeCondition = getString(R.string.xiuxing_health_badge_condition_c1);
			
		}else if(badgeIndex == 8){
			badgeName 		= getString(R.string.xiuxing_health_badge_c2);
			badgeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.xiuxing_health_badge_c2_icon);
			shareDescription = getString(R.string.xiuxing_health_badge_share_c2);
			badgeCondition = getString(R.string.xiuxing_health_badge_condition_c2);
			
		}else if(badgeIndex == 9){
			badgeName = getString(R.string.xiuxing_health_badge_c3);
			badgeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.xiuxing_health_badge_c3_icon);
			shareDescription = getString(R.string.xiuxing_health_badge_share_c3);
			badgeCondition = getString(R.string.xiuxing_health_badge_condition_c3);
			
		}else if(badgeIndex == 10){
			badgeName = getString(R.string.xiuxing_health_badge_c4);
			badgeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.xiuxing_health_badge_c4_icon);
			shareDescription = getString(R.string.xiuxing_health_badge_share_c4);
			badgeCondition = getString(R.string.xiuxing_health_badge_condition_c4);
		}
		
		badgeNameView.setText(badgeName);
		badgeConditionView.setText(badgeCondition);
		
		badgeIconView.setImageBitmap(badgeBitmap);
	}
	
	

	@Override
	protected void onSetupRightButton(Button rightButton) {
		super.onSetupRightButton(rightButton);
		
		rightButton.setBackgroundResource(R.drawable.xiuxing_health_badge_share_btn);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The format puts the user name at %1$s and the badge index at %2$d, so badge
				// index 5 gives id=5 in the shared link. userInfo is fetched in onCreate and read
				// here only at tap time.
				String url = String.format("http://fo.practice-app.example/index.php?m=Index&a=healthBadgeShard&username=%1$s&id=%2$d", userInfo.getUserName(), badgeIndex);
				String content = shareDescription;
				// Passes the badge bitmap, opaque white (ARGB 0xffffffff) and 100 by 100 to
				// ImageUtils.scaleWithBackground to get the picture for the share.
				Bitmap bitmap = ImageUtils.scaleWithBackground(badgeBitmap, 0xffffffff, 100, 100);
				// The share title is the badge title format string with badgeName filled in.
				String title = String.format(getString(R.string.xiuxing_health_badge_share_title), badgeName);
				
				ShareUtil.share(
						BadgeDetailActivity.this.getActivity(),
						bitmap ,
						title , 
						content,
						url);
				
				// The analytics event is sent after ShareUtil.share returns, under the
				// xiuxingjiankang event id.
				MobclickAgent.onEvent(BadgeDetailActivity.this.getActivity(), "xiuxingjiankang", "徽章馆-分享");
				
			}
		});
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiuxing_health_badge_detail_layout);
		
		// Defaults to 1, the a1 badge, when the extra is missing.
		badgeIndex = this.getIntent().getIntExtra("badge_index", 1);
		
		// Fetched once here; the share link later reads the user name from it.
		userInfo = UserManager.getInstance().getUserInfo();
		
		findViews();
		loadBadge();
	}

}
