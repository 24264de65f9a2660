/*
 * Shows the logged-in user's ten badges as icon and label pairs, each drawn in a colored or gray
 * style depending on whether that badge's flag is 1. onCreate reads the current user from
 * UserManager, binds the views, then asks the app context to fetch badge data. The result comes
 * back through badgeCallback, which stores it and repaints through showBadges. Tapping any icon or
 * label opens BadgeDetailActivity with that badge's 1-based position as the "badge_index" extra.
 * initViews must run before showBadges or onClick, since both read the view fields it fills.
 */
package oms.mmc.xiuxingzhe;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.widget.MMCTopBarView;
import oms.mmc.xiuxingzhe.bean.Badge;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.core.UserManager;

/**
 * 徽章列表页，按顺序展示用户的徽章图标
 */
public class BadgeShopActivity extends BaseXXZMMCActivity implements View.OnClickListener {
	/**
	 * Icons and labels pair up by suffix (iconA1 with nameA1 and so on), and each pair is painted
	 * together in showBadges and mapped to one index in onClick.
	 */
	private ImageView iconA1;
	private ImageView iconA2;
	private ImageView iconA3;
	private ImageView iconB1;
	private ImageView iconB2;
	private ImageView iconB3;
	private ImageView iconC1;
	private ImageView iconC2;
	private ImageView iconC3;
	private ImageView iconC4;

	private TextView nameA1;
	private TextView nameA2;
	private TextView nameA3;
	private TextView nameB1;
	private TextView nameB2;
	private TextView nameB3;
	private TextView nameC1;
	private TextView nameC2;
	private TextView nameC3;
	private TextView nameC4;

	/**
	 * Last non-null badge data delivered to badgeCallback; in this class it is only assigned,
	 * while showBadges works on the argument it is given.
	 */
	private Badge badge;

	private UserManager accountManager;
	/**
	 * Read once in onCreate, so loadBadges uses the user name as it was when the page opened; it
	 * is only dereferenced after isLoggedIn succeeds.
	 */
	private UserInfo userInfo;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because findViewById searches this content
		// view.
		setContentView(R.layout.xiuxing_health_badge_shop_layout);
		accountManager = UserManager.getInstance();
		userInfo = accountManager.getUserInfo();
		initViews();
		// The first load passes true as freshRequest; its effect is decided inside fetchBadge.
		loadBadges(true);
	}


	/**
	 * Looks up all twenty views and registers this activity as the click listener on each, so both
	 * the icon and the label of a badge lead to the same detail page.
	 */
	protected void initViews() {
		iconA1 = (ImageView) findViewById(R.id.xiuxing_health_badge_icon_a1);
		iconA2 = (ImageView) findViewById(R.id.xiuxing_health_badge_icon_a2);
		iconA3 = (ImageView) findViewById(R.id.xiuxing_health_badge_icon_a3);
		iconB1 = (ImageView) findViewById(R.id.xiuxing_health_badge_icon_b1);
		iconB2 = (ImageView) findViewById(R.id.xiuxing_health_badge_icon_b2);
		iconB3 = (ImageView) findViewById(R.id.xiuxing_health_badge_icon_b3);
		iconC1 = (ImageView) findViewById(R.id.xiuxing_health_badge_icon_c1);
		iconC2 = (ImageView) findViewById(R.id.xiuxing_health_badge_icon_c2);
		iconC3 = (ImageView) findViewById(R.id.xiuxing_health_badge_icon_c3);
		iconC4 = (ImageView) findViewById(R.id.xiuxing_health_badge_icon_c4);

		nameA1 = (TextView) findViewById(R.id.xiuxing_health_badge_name_a1);
		nameA2 = (TextView) findViewById(R.id.xiuxing_health_badge_name_a2);
		nameA3 = (TextView) findViewById(R.id.xiuxing_health_badge_name_a3);
		nameB1 = (TextView) findViewById(R.id.xiuxing_health_badge_name_b1);
		nameB2 = (TextView) findViewById(R.id.xiuxing_health_badge_name_b2);
		nameB3 = (TextView) findViewById(R.id.xiuxing_health_badge_name_b3);
		nameC1 = (TextView) findViewById(R.id.xiuxing_health_badge_name_c1);
		nameC2 = (TextView) findViewById(R.id.xiuxing_health_badge_name_c2);
		nameC3 = (TextView) findViewById(R.id.xiuxing_health_badge_name_c3);
		nameC4 = (TextView) findViewById(R.id.xiuxing_health_badge_name_c4);

		iconA1.setOnClickListener(this);
		iconA2.setOnClickListener(this);
		iconA3.setOnClickListener(this);
		iconB1.setOnClickListener(this);
		iconB2.setOnClickListener(this);
		iconB3.setOnClickListener(this);
		iconC1.setOnClickListener(this);
		iconC2.setOnClickListener(this);
		iconC3.setOnClickListener(this);
		iconC4.setOnClickListener(this);

		nameA1.setOnClickListener(this);
		nameA2.setOnClickListener(this);
		nameA3.setOnClickListener(this);
		nameB1.setOnClickListener(this);
		nameB2.setOnClickListener(this);
		nameB3.setOnClickListener(this);
		nameC1.setOnClickListener(this);
		nameC2.setOnClickListener(this);
		nameC3.setOnClickListener(this);
		nameC4.setOnClickListener(this);
	}

	@Override
	protected void onSetupTopBar(MMCTopBarView topBar) {
		super.onSetupTopBar(topBar);
		// Inflating with a null parent means the root's XML layout params are dropped, and the
		// view gets addView's default params in the top bar's left layout.
		View view = LayoutInflater.from(this).inflate(R.layout.xiuxing_title_icon_layout, null);
		TextView title = (TextView) view.findViewById(R.id.xiuxing_app_title_text);
		title.setText(getString(R.string.xiuxing_health_badge));
		topBar.getLeftLayout().addView(view);
	}


	/**
	 * A flag equal to exactly 1 shows the earned icon with the normal label background; any other
	 * value, including 0 or an unexpected code, shows the gray icon and gray label. Null input
	 * returns early and leaves the views as they were, either the layout defaults or an earlier
	 * result.
	 */
	protected void showBadges(Badge badge) {

		if (badge == null) {
			return;
		}

		// For example, a1 == 1 and a2 == 0 gives a colored first icon and name but a gray second
		// one.
		if (badge.a1 == 1) {
			iconA1.setImageResource(R.drawable.xiuxing_health_badge_a1_icon);
			nameA1.setBackgroundResource(R.drawable.xiuxing_health_badge_name_bg_mini);
		} else {
			iconA1.setImageResource(R.drawable.xiuxing_health_badge_a1_not_icon);
			nameA1.setBackgroundResource(R.drawable.xiuxing_health_badge_name_bg_gray_mini);
		}

		if (badge.a2 == 1) {
			iconA2.setImageResource(R.drawable.xiuxing_health_badge_a2_icon);
			nameA2.setBackgroundResource(R.drawable.xiuxing_health_badge_name_bg_mini);
		} else {
			iconA2.setImageResource(R.drawable.xiuxing_health_badge_a2_not_icon);
			nameA2.setBackgroundResource(R.drawable.xiuxing_health_badge_name_bg_gray_mini);
		}
		if (badge.a3 == 1) {
			iconA3.setImageResource(R.drawable.xiuxing_health_badge_a3_icon);
			nameA3.setBackgroundResource(R.drawable.xiuxing_health_badge_name_bg_mini);
		} else {
			iconA3.setImageResource(R.drawable.xiuxing_health_badge_a3_not_icon);
			nameA3.setBackgroundResource(R.drawable.xiuxing_health_badge_name_bg_gray_mini);
		}
		if (badge.b1 == 1) {
			iconB1.setImageResource(R.drawable.xiuxing_health_badge_b1_icon);
			nameB1.setBackgroundResource(R.drawable.xiuxing_health_badge_name_bg_mini);
		} else {
			iconB1.setImageResource(R.drawable.xiuxing_health_badge_b1_not_icon);
			nameB1.setBackgroundResource(R.drawable.xiuxing_health_badge_name_bg_gray_mini);
		}
		if (badge.b2 == 1) {
			iconB2.setImageResource(R.drawable.xiuxing_health_badge_b2_icon);
			nameB2.setBackgroundResource(R.drawable.xiuxing_health_badge_name_bg_mini);
		} else {
			iconB2.setImageResource(R.drawable.xiuxing_health_badge_b2_not_icon);
			nameB2.setBackgroundResource(R.drawable.xiuxing_health_badge_name_bg_gray_mini);
		}
		if (badge.b3 == 1) {
			iconB3.setImageResource(R.drawable.xiuxing_health_badge_b3_icon);
			nameB3.setBackgroundResource(R.drawable.xiuxing_health_badge_name_bg_mini);
		} else {
			iconB3.setImageResource(R.drawable.xiuxing_health_badge_b3_not_icon);
			nameB3.setBackgroundResource(R.drawable.xiuxing_health_badge_name_bg_gray_mini);
		}
		if (badge.c1 == 1) {
			iconC1.setImageResource(R.drawable.xiuxing_health_badge_c1_icon);
			nameC1.setBackgroundResource(R.drawable.xiuxing_health_badge_name_bg_mini);
		} else {
			iconC1.setImageResource(R.drawable.xiuxing_health_badge_c1_not_icon);
			nameC1.setBackgroundResource(R.drawable.xiuxing_health_badge_name_bg_gray_mini);
		}
		if (badge.c2 == 1) {
			iconC2.setImageResource(R.drawable.xiuxing_health_badge_c2_icon);
			nameC2.setBackgroundResource(R.drawable.xiuxing_health_badge_name_bg_mini);
		} else {
			iconC2.setImageResource(R.drawable.xiuxing_health_badge_c2_not_icon);
			nameC2.setBackgroundResource(R.drawable.xiuxing_health_badge_name_bg_gray_mini);
		}
		if (badge.c3 == 1) {
			iconC3.setImageResource(R.drawable.xiuxing_health_badge_c3_icon);
			nameC3.setBackgroundResource(R.drawable.xiuxing_health_badge_name_bg_mini);
		} else {
			iconC3.setImageResource(R.drawable.xiuxing_health_badge_c3_not_icon);
			nameC3.setBackgroundResource(R.drawable.xiuxing_health_badge_name_bg_gray_mini);
		}
		if (badge.c4 == 1) {
			iconC4.setImageResource(R.drawable.xiuxing_health_badge_c4_icon);
			nameC4.setBackgroundResource(R.drawable.xiuxing_health_badge_name_bg_mini);
		} else {
			iconC4.setImageResource(R.drawable.xiuxing_health_badge_c4_not_icon);
			nameC4.setBackgroundResource(R.drawable.xiuxing_health_badge_name_bg_gray_mini);
		}


	}



	protected void loadBadges(boolean freshRequest) {
		// When no user is logged in nothing is requested, so the page keeps the layout's default
		// images and no error toast appears.
		if (!accountManager.isLoggedIn()) {
			return;
		}
		// The request is keyed by the user name captured in onCreate, and the reply arrives
		// through badgeCallback.
		getAppContext().fetchBadge(freshRequest,userInfo.getUserName(), badgeCallback);
	}


	/**
	 * Receives the fetch outcome: onItemSelected carries badge data and onItemChanged a result
	 * code.
	 */
	SelectionListener<Badge> badgeCallback = new SelectionListener<Badge>()
	{
		@Override
		public void onItemSelected(Badge badge)
		{
			// A result that arrives while the activity is finishing is dropped, so views of a
			// closing page are not touched.
			if (isFinishing()) {
				return;
			}

			// A null result keeps both the stored badge and the current display unchanged.
			if (badge != null) {
				BadgeShopActivity.this.badge = badge;
				showBadges(badge);
			}
		}

		@Override
		public void onItemChanged(int retcode)
		{
			// Every result code gets the same generic error toast; retcode is not inspected.
			Navigator.showToast(BadgeShopActivity.this, getString(R.string.xiuxing_health_badge_error));
		}
	};


	@Override
	public void onClick(View v) {
		Intent intent = new Intent(BadgeShopActivity.this, BadgeDetailActivity.class);
		// Maps the clicked view to a 1-based index in order A1..A3 = 1..3, B1..B3 = 4..6, C1..C4 =
		// 7..10; for example, tapping nameB2 gives 5.
		int which = 1;

		if (v == iconA1 || v == nameA1) {
			which = 1;
		} else if (v == iconA2 || v == nameA2) {
			which = 2;
		} else if (v == iconA3 || v == nameA3) {
			which = 3;
		} else 	if (v == iconB1 || v == nameB1) {
			which = 4;
		} else if (v == iconB2 || v == nameB2) {
			which = 5;
		} else if (v == iconB3 || v == nameB3) {
			which = 6;
		} else if (v == iconC1 || v == nameC1) {
			which = 7;
		} else if (v == iconC2 || v == nameC2) {
			which = 8;
		} else if (v == iconC3 || v == nameC3) {
			which = 9;
		} else if (v == iconC4 || v == nameC4) {
			which = 10;
		} else {
			// A view outside the twenty returns here without starting the detail page, so the
			// default of 1 is never sent for it.
			return;
		}

		// Any change to this numbering or key must be matched by the reader of "badge_index" in
		// BadgeDetailActivity.
		intent.putExtra("badge_index", which);
		startActivity(intent);
	}
}
