/*
 * Shows the user's favorite posts by hosting FavoritePostFragment in the base layout's container.
 * The top bar gets an inflated title view and a hidden right button.
 */
package oms.mmc.xiuxingzhe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.widget.MMCTopBarView;
import oms.mmc.xiuxingzhe.fragment.FavoritePostFragment;

public class MyFavoriteActivity extends BaseXXZMMCActivity {

	@Override
	protected void onSetupTopBar(MMCTopBarView topbar) {
		super.onSetupTopBar(topbar);

		LayoutInflater inflater = LayoutInflater.from(this);
		View titleView = inflater.inflate(R.layout.xiuxing_title_icon_layout, null);

		TextView textView = (TextView) titleView.findViewById(R.id.xiuxing_app_title_text);

		textView.setText(getString(R.string.xiuxing_my_favorite));

		topbar.getLeftLayout().addView(titleView);
	}
	
	@Override
	protected void onSetupRightButton(Button rightbutton) {
		super.onSetupRightButton(rightbutton);
		rightbutton.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiuxing_base_layout);
		// Added only on first creation; after recreation the fragment manager restores the
		// existing fragment, so no duplicate is added.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, FavoritePostFragment.newInstance())
					.commit();
		}
	}

}
