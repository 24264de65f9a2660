/*
 * Shows four checkboxes for message reminders (comments, likes, new follows and sound) and keeps
 * each one matched to a stored preference. onCreate sets the layout, initViews finds the boxes and
 * wires them all to this activity as listener, and loadSettings then copies the stored values into
 * them. After that, each user toggle logs an analytics event and writes the new value back through
 * PreferenceStore.
 */
package oms.mmc.xiuxingzhe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.widget.MMCTopBarView;
import oms.mmc.xiuxingzhe.util.PreferenceStore;

/**
 * 消息提醒设置
 */

public class MessageSettingActivity extends BaseXXZMMCActivity implements CompoundButton.OnCheckedChangeListener {
	
	private CheckBox commentCheckBox, likeCheckBox, followCheckBox, soundCheckBox;

	/**
	 * True only while loadSettings runs, so the setChecked calls that restore stored values are
	 * ignored by onCheckedChanged instead of being logged and written back.
	 */
	private boolean loadingSettings;

	//Initialized the views
	public void initViews() {
		commentCheckBox = (CheckBox) this.findViewById(R.id.xiuxing_message_setting_checkbox_1);
		likeCheckBox = (CheckBox) this.findViewById(R.id.xiuxing_message_setting_checkbox_2);
		followCheckBox = (CheckBox) this.findViewById(R.id.xiuxing_message_setting_checkbox_3);
		soundCheckBox = (CheckBox) this.findViewById(R.id.xiuxing_message_setting_checkbox_4);
		
		commentCheckBox.setOnCheckedChangeListener(this);
		likeCheckBox.setOnCheckedChangeListener(this);
		followCheckBox.setOnCheckedChangeListener(this);
		soundCheckBox.setOnCheckedChangeListener(this);
	}
	
	@Override
	protected void onSetupTopBar(MMCTopBarView topBar) {
		
		super.onSetupTopBar(topBar);
		
		//Configure the title into the left layout
		LayoutInflater inter = LayoutInflater.from(this);
		View titleView = inter.inflate(R.layout.xiuxing_title_icon_layout, null);
		
		TextView tv = (TextView) titleView.findViewById(R.id.xiuxing_app_title_text);
		tv.setText(getString(R.string.xiuxing_setting_messge));
		
		topBar.getLeftLayout().addView(titleView);
	}
	
	
	/**
	 * Load the message settings
	 */
	public void loadSettings() {
		loadingSettings = true;
		commentCheckBox.setChecked(PreferenceStore.isMessageReply(this));
		likeCheckBox.setChecked(PreferenceStore.isMessagePraise(this));
		followCheckBox.setChecked(PreferenceStore.isMessageFans(this));
		soundCheckBox.setChecked(PreferenceStore.getMessageMusic(this));
		loadingSettings = false;
	}
	
	@Override
	protected void onSetupRightButton(Button top_right_btn) {
		// The top-right button has no use on this screen; INVISIBLE hides it but keeps its space
		// in the bar.
		top_right_btn.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundBtn, boolean isChecked) {
		if (loadingSettings) {
			return;
		}
		// Boxes are told apart by view id. Each toggle records an event under the "shezhi" key,
		// labelled with the option's name, and then stores isChecked in that option's preference.
		if (compoundBtn.getId() == R.id.xiuxing_message_setting_checkbox_1) {				//Comment
			MobclickAgent.onEvent(getActivity(), "shezhi", "消息提醒—评论");
			PreferenceStore.setMessageReply(this, isChecked);
		} else if (compoundBtn.getId() == R.id.xiuxing_message_setting_checkbox_2) {		//Like
			MobclickAgent.onEvent(getActivity(), "shezhi", "消息提醒—点赞");
			PreferenceStore.setMessagePraise(this, isChecked);
		} else if (compoundBtn.getId() == R.id.xiuxing_message_setting_checkbox_3) {		//Follow
			MobclickAgent.onEvent(getActivity(), "shezhi", "消息提醒—新的关注");
			PreferenceStore.setMessageFans(this, isChecked);
		} else if (compoundBtn.getId() == R.id.xiuxing_message_setting_checkbox_4) {		//Sound
			MobclickAgent.onEvent(getActivity(), "shezhi", "消息提醒—声音提醒");
			PreferenceStore.setMessageMusic(this, isChecked);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.xiuxing_message_setting);
		
		// initViews must run before loadSettings, because loading calls setChecked on the checkbox
		// fields that initViews assigns.
		initViews();
		loadSettings();
	}
	

}
