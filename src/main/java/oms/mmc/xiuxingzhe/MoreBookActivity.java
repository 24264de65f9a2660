/*
 * Hosts four book sections as embedded activities inside one screen, switched by a bottom radio
 * group. A LocalActivityManager starts the chosen child activity, and its window's decor view
 * replaces the content of the frame container. The host forwards pause, resume, stop, destroy and
 * saved state to the manager, and lets the current child handle the back key first. onCreate sets
 * the layout, then the manager, then initViews, because checking the default button starts a child
 * at once.
 */
package oms.mmc.xiuxingzhe;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;

/**
 * 藏经阁
 */
public class MoreBookActivity extends BaseXXZMMCActivity {

	private LocalActivityManager localActivityManager;
	private FrameLayout bookContainer;
	private RadioGroup bookRadioGroup;

	@SuppressWarnings("deprecation")
	public LocalActivityManager createLocalActivityManager(Bundle savedInstanceState) {
		// The true flag puts the manager in single mode, with one child active at a time. Child
		// states saved under "android:states" in onSaveInstanceState are restored here.
		LocalActivityManager localActivityManager = new LocalActivityManager(this, true);
		localActivityManager.dispatchCreate(savedInstanceState != null ? savedInstanceState.getBundle("android:states") : null);
		return localActivityManager;
	}

	public void initViews() {
		bookContainer = (FrameLayout) findViewById(R.id.xiuxing_more_book_contain);
		bookRadioGroup = (RadioGroup) findViewById(R.id.xiuxing_book_radioGroup);
		bookRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Intent i = new Intent();
				if (checkedId == R.id.xiuxing_book_bottom_btn_1) {
					i.setClass(MoreBookActivity.this, FoJingActivity.class);
				} else if (checkedId == R.id.xiuxing_book_bottom_btn_2) {
					MobclickAgent.onEvent(MoreBookActivity.this, "cangjingge", "善书");
					i.setClass(MoreBookActivity.this, ShanShuActivity.class);
				} else if (checkedId == R.id.xiuxing_book_bottom_btn_3) {
					MobclickAgent.onEvent(MoreBookActivity.this, "cangjingge", "故事");
					i.setClass(MoreBookActivity.this, GuShiActivity.class);
				} else if (checkedId == R.id.xiuxing_book_bottom_btn_4) {
					MobclickAgent.onEvent(MoreBookActivity.this, "cangjingge", "入门");
					i.setClass(MoreBookActivity.this, RuMenActivity.class);
				}
				// The previous child's view is removed, so the container holds only the section
				// just picked.
				bookContainer.removeAllViews();
				// The id is built from checkedId, so each tab has one fixed identity in the
				// manager.
				final Window w = localActivityManager.startActivity("activity" + checkedId, i);
				final View wd = w.getDecorView();
				bookContainer.addView(wd);
			}
		});
		// Checking the second button fires the listener above, so a section is shown as soon as
		// the screen opens.
		RadioButton radioButton = (RadioButton) bookRadioGroup.getChildAt(1);
		radioButton.setChecked(true);
	}

	@Override
	protected void onSetupTitleView(TextView textView) {
		super.onSetupTitleView(textView);
		textView.setText(getString(R.string.xiuxing_book_fojing));
	}
	
	@Override
	protected void onSetupRightButton(Button button) {
		super.onSetupRightButton(button);
		button.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiuxing_more_book_activity);
		localActivityManager = createLocalActivityManager(savedInstanceState);
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		localActivityManager.dispatchDestroy(isFinishing());
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The current child gets the back key first; if it consumes it, the host does not handle
		// it.
		if (KeyEvent.KEYCODE_BACK == keyCode
				&& localActivityManager.getCurrentActivity().onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Children are paused before the host itself.
		localActivityManager.dispatchPause(isFinishing());
		super.onPause();
	}

	@Override
	protected void onResume() {
		localActivityManager.dispatchResume();
		super.onResume();
	}

	@Override
	protected void onStop() {
		localActivityManager.dispatchStop();
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same key that createLocalActivityManager reads on recreation.
		Bundle states = localActivityManager.saveInstanceState();
		if (states != null) {
			outState.putBundle("android:states", states);
		}
	}
}
