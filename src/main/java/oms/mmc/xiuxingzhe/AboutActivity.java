/*
 * Shows the about screen. initViews fills the version label and routes taps on four rows to
 * onClick, which opens the guide, starts a market rating, runs an update check or opens the user
 * agreement. The update check is split in two: updateVersion disables the tapped row and keeps it
 * in pendingUpdateView, and updateListener later reports the result and re-enables that row.
 * Because of this, the field must be set before the check starts.
 */
package oms.mmc.xiuxingzhe;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mmc.update.core.UpdateHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.AppUtils;
import oms.mmc.util.AppVersion;
import oms.mmc.widget.MMCTopBarView;
import oms.mmc.xiuxingzhe.core.Navigator;

/**
 * @description  关于我们
 */

public class AboutActivity extends BaseXXZMMCActivity implements View.OnClickListener{

	private View guideView;	//引导页===================
	private View gradeView;	//给修行者加分============
	private View checkUpView;	//检测新版本=====================
	private TextView agreementView;	//用户协议===============
	private TextView versionView;	//版本号=================
	
	
	/**
	 * Called from onCreate after setContentView, because these lookups search the inflated layout.
	 * The version label is the app name followed directly by the version name, with no separator.
	 */
	private void initViews(){
		guideView = findViewById(R.id.xiuxing_about_guide);	//引导页===================
		gradeView = findViewById(R.id.xiuxing_about_grade);	//给修行者加分============
		checkUpView = findViewById(R.id.xiuxing_about_check_up);	//检测新版本=====================
		agreementView = (TextView) findViewById(R.id.xiuxing_about_agrement);	//用户协议===============
		versionView = (TextView) findViewById(R.id.xiuxing_about_version);	//版本号=================
		
		gradeView.setOnClickListener(this);
		checkUpView.setOnClickListener(this);
		guideView.setOnClickListener(this);
		agreementView.setOnClickListener(this);
		
		String versionName = AppVersion.getVersionName(this);
		versionView.setText(getString(R.string.app_name)+versionName);
	}
	
	
	// 给修行者好评
	public void rateApp() {
		MobclickAgent.onEvent(getActivity(), "shezhi", "给修行者好评");
		
		// Channel builds send the user to the channel's own market through rateInChannelMarket;
		// every other build uses rateInMarket.
		boolean channelBuild = getAppContext().isChannelBuild();
		if(channelBuild){
			AppUtils.rateInChannelMarket(getActivity());
		}else{
			AppUtils.rateInMarket(getActivity());
		}
	}
	
	@Override
	protected void onSetupTopBar(MMCTopBarView topBarView) {
		super.onSetupTopBar(topBarView);
		LayoutInflater inflater = LayoutInflater.from(this);
		View title = inflater.inflate(R.layout.xiuxing_title_icon_layout, null);
		TextView titleTextView = (TextView) title.findViewById(R.id.xiuxing_app_title_text);
		titleTextView.setText(getString(R.string.xiuxing_setting_we));
		
		topBarView.getLeftLayout().addView(title);
	}
	
	@Override
	protected void onSetupRightButton(Button rightButton) {
		super.onSetupRightButton(rightButton);
		// INVISIBLE rather than GONE hides the button but keeps its space in the top bar.
		rightButton.setVisibility(View.INVISIBLE);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiuxing_about_activity);
		initViews();
		
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.xiuxing_about_guide){
			// The guide screen opened from this page gets guide_activity_flag set to false.
			startActivity(new Intent(getActivity(), GuideActivity.class).putExtra("guide_activity_flag", false));
		}else if(v.getId() == R.id.xiuxing_about_grade){
			rateApp();
		}else if(v.getId() == R.id.xiuxing_about_check_up){
			updateVersion(v);
		}else if(v.getId() == R.id.xiuxing_about_agrement){
			Navigator.openAgreement(this);
		}
	}
	
	
	//检测新版本===============================================================
	private View pendingUpdateView;
	
	// 检查新版本更新
	public void updateVersion(View view) {
		Toast.makeText(this, "正在检查新版本", Toast.LENGTH_SHORT).show();;
		pendingUpdateView = view;
		MobclickAgent.onEvent(getActivity(), "shezhi", "检查新版");
		// Disabling the row blocks repeat taps until onUpdateReturned turns it back on.
		view.setEnabled(false);
		UpdateHelper.checkUpdate(this, updateListener);
	}
	
	private UmengUpdateListener updateListener = new UmengUpdateListener() {
		@Override
		public void onUpdateReturned(int updateStatus,
				UpdateResponse updateInfo) {
			// When there is no update, a toast is shown; an available update is handed to
			// UpdateHelper.showUpdate. In both cases the stored row is re-enabled afterwards.
			if (!updateInfo.hasUpdate) {
				Toast.makeText(AboutActivity.this, "现在已是最新版本", Toast.LENGTH_SHORT).show();
			} else {
				UpdateHelper.showUpdate(AboutActivity.this, false);
			}
			pendingUpdateView.setEnabled(true);
		}
	};

}
