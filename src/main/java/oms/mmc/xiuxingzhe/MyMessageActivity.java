/*
 * Hosts the message screen. onCreate clamps the "tag" extra to tab 0 or 1 and adds a
 * MessageTabFragment for that tab on a fresh start. When no user is logged in it starts login with
 * request 1234, and onActivityResult closes the screen if that login does not return RESULT_OK.
 * Both the top-bar back button and the hardware back key run navigateBack and then finish. So
 * leaving always either hands a result to MainActivity or opens the main screen first.
 */
package oms.mmc.xiuxingzhe;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.Logger;
import oms.mmc.widget.MMCTopBarView;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.fragment.MessageTabFragment;

public class MyMessageActivity extends BaseXXZMMCActivity {

	/**
	 * Looks only at the topmost running task (getRunningTasks(1)) to decide how to leave. If that
	 * task's root activity is MainActivity, only a result is set: code 200 with "ext_flag" =
	 * "param_xiuxing". Otherwise the main screen is opened through Navigator. Both callers finish
	 * this activity right after.
	 */
	public void navigateBack() {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
		String baseActivityClassName = null;
		if(tasks != null) {
			ActivityManager.RunningTaskInfo temp = tasks.get(0);
			baseActivityClassName = temp.baseActivity.getClassName();
			Logger.d("baseActivityClassName= "+baseActivityClassName);
			// Compares the fully qualified class name of the task's root, ignoring case.
			if("oms.mmc.xiuxingzhe.MainActivity".equalsIgnoreCase(baseActivityClassName)) {
				//任务以MainActivity为根时，只设置返回结果
				Intent data = new Intent();
				data.putExtra("ext_flag", "param_xiuxing");
				setResult(200 ,data);
			} else {
				//Stack栈里不为空但不为MainActivity时
				Navigator.openMain(MyMessageActivity.this);
			}
		} else {
			//Stack栈为空时
			Navigator.openMain(MyMessageActivity.this);
		}
	}
	
	@Override
	protected void setBackButtonListener(Button button) {
		super.setBackButtonListener(button);
		// Installing a new listener here replaces whatever click handling the superclass set on
		// the button, so back always goes through navigateBack.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateBack();
				finish();
			}
		});
	}
	
	@Override
	protected void onSetupTopBar(MMCTopBarView topBar) {
		super.onSetupTopBar(topBar);
		// The title layout is inflated without a parent and appended to the top bar's left layout,
		// after whatever the superclass placed there.
		View view = LayoutInflater.from(this).inflate(R.layout.xiuxing_title_icon_layout, null);
		TextView titleView = (TextView) view.findViewById(R.id.xiuxing_app_title_text);
		titleView.setText(getString(R.string.xiuxing_my_message));
		topBar.getLeftLayout().addView(view);
	}
	
	@Override
	protected void onSetupRightButton(Button button) {
		super.onSetupRightButton(button);
		// INVISIBLE rather than GONE keeps the button's space, so the top bar layout does not
		// shift.
		button.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1234:
			if (resultCode != RESULT_OK) {
				getActivity().finish();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiuxing_base_layout);
		// Only 0 and 1 pass; for example tag 3 or -1 is reset to 0, the first tab.
		int acctiveTabIndex = getIntent().getIntExtra("tag", 0);
		if (acctiveTabIndex > 1 || acctiveTabIndex < 0) {
			acctiveTabIndex = 0;
		}
		// On recreation the fragment manager restores the existing fragment, so replacing it again
		// would discard that restored state.
		if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, MessageTabFragment.newInstance(acctiveTabIndex)).commit();
		}
		// The fragment is added before the login check, so the screen is built even while login
		// runs; a failed login then finishes it via request 1234.
		if (!UserManager.getInstance().isLoggedIn()) {
			Toast.makeText(getActivity(), R.string.xiuxing_login_request_tips, Toast.LENGTH_SHORT).show();
			UserManager.startLoginForResult(getActivity(), 1234);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and handled like the top-bar button. Other keys return false
		// without calling the superclass handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			navigateBack();
			finish();
			return true;

		} else {
			return false;
		}
	}
	
}
