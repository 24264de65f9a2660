/*
 * Shows a follower or fan list for a user: onCreate reads friend_type and username from the intent
 * extras, places a FriendListFragment in the container on first creation, and titles the screen by
 * type. Pressing back calls returnToMain before finishing, which either hands a result back to a
 * MainActivity at the root of the task or opens the main screen through Navigator.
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

import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.Logger;
import oms.mmc.widget.MMCTopBarView;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.fragment.FriendListFragment;

public class FriendActivity extends BaseXXZMMCActivity {
	private String username;
	private int friendType;// 0: followers, 1: fans

	private TextView titleText;

	// hands the result back when started from MainActivity, otherwise opens the main screen
	@SuppressWarnings("deprecation")
	public void returnToMain() {
		// Only the top running task is inspected; if its root activity is MainActivity, result
		// code 200 with ext_flag set to param_xiuxing is returned and nothing new is started,
		// otherwise Navigator opens the main screen.
		ActivityManager atyManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = atyManager.getRunningTasks(1);
		if (tasks != null) {
			String baseActivityClassName = tasks.get(0).baseActivity.getClassName();
			Logger.d("baseActivityClassName= " + baseActivityClassName);
			if ("oms.mmc.xiuxingzhe.MainActivity".equalsIgnoreCase(baseActivityClassName)) {
				Intent i = new Intent();
				i.putExtra("ext_flag", "param_xiuxing");
				setResult(200, i);
				return;
			}
		}
		Navigator.openMain(this);
	}
	@Override
	protected void onSetupTopBar(MMCTopBarView topBarView) {
		super.onSetupTopBar(topBarView);
		View v = LayoutInflater.from(this).inflate(R.layout.xiuxing_title_icon_layout, null);
		// titleText is assigned only here, so the base class must have called onSetupTopBar by the
		// time onCreate sets the title below.
		titleText = (TextView) v.findViewById(R.id.xiuxing_app_title_text);
		topBarView.getLeftLayout().addView(v);
	}

	@Override
	protected void onSetupRightButton(Button b) {
		super.onSetupRightButton(b);
		b.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiuxing_base_layout);
		Bundle bundle = getIntent().getExtras();
		friendType = bundle.getInt("friend_type", 0);
		username = bundle.getString("username");
		// On recreation the fragment manager restores the existing fragment, so a new list is
		// added only on first creation.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.container, FriendListFragment.newInstance(username, friendType)).commit();
		}

		// A friend_type other than 0 or 1 leaves the title text as inflated.
		if (friendType == 1) {
			titleText.setText(getString(R.string.xiuxing_fans));
		} else if (friendType == 0) {
			titleText.setText(getString(R.string.xiuxing_followers));
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			returnToMain();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
