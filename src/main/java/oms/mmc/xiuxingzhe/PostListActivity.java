/*
 * Shows the posts of one circle category in a CirclePostsFragment, under a title bar whose right
 * button starts a new post. The category id and title come from intent extras; when no id is
 * given, both come from a serialized Circle instead. Publishing requires login. A logged-in user
 * goes straight to the publish screen. Otherwise a dialog is shown until its positive button sets
 * a flag in default SharedPreferences; after that, taps only toast and open login.
 */
package oms.mmc.xiuxingzhe;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.bean.Circle;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.fragment.CirclePostsFragment;
import oms.mmc.xiuxingzhe.widget.CustomDialog;

public class PostListActivity extends BaseXXZMMCActivity implements
		View.OnClickListener {

    private TextView titleView;
    private UserManager userManager;
	private int catalogType;
	private String catalogTitle;
	private Circle catalog;

	public PostListActivity() {
		// Set in the constructor, so it is available before onCreate.
		this.userManager = UserManager.getInstance();
	}

	public void initViews() {
		// Init Views
		this.titleView = (TextView) findViewById(R.id.xiuxing_app_title_text);

		// Init titlebar
		findViewById(R.id.xiuxing_app_title_back_btn).setOnClickListener(this);
		findViewById(R.id.xiuxing_favorite_right_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.xiuxing_app_title_back_btn) {
			finish();
		} else if (v.getId() == R.id.xiuxing_favorite_right_btn) {

			// The analytics event fires on every tap, whether or not the user is logged in.
			MobclickAgent.onEvent(getActivity(), "fabu", catalogTitle);

			if (userManager.isLoggedIn()) {
				Navigator.openPostPublishByType(this, catalogType, catalogTitle);
			} else {// 判断上次登录是否提示过
				final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
				boolean isTip = sp.getBoolean("post_unregister_tip", false);

				if (!isTip) {// 未提示过，给出提示，确认后跳转到登陆页面，记录为true
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								UserManager.startLogin(PostListActivity.this);
								// The flag is written only when the positive button is pressed, so
								// if the dialog is dismissed any other way it appears again on the
								// next tap.
								sp.edit().putBoolean("post_unregister_tip", true).commit();
								break;
							}
						}
					};

					CustomDialog.Builder builder = new CustomDialog.Builder(this);
					builder.setTitle(R.string.xiuxing_register_dialog_title).setMessage(
							R.string.xiuxing_register_tip).setPositiveButton(
							R.string.xiuxing_dialog_know, dialogClickListener)
							.show();

				} else {// 提示过，但未登陆且点击了发布按钮，则给出提示并进入登陆页面
					Navigator.showToast(getActivity(), R.string.xiuxing_login_request_tips);
					UserManager.startLogin(this);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setShowTopBar(false);
        setContentView(R.layout.xiuxing_favorite_activity);
		initViews();

		Bundle extras = this.getIntent().getExtras();
		// A value of 0 means no id was given; the fallback below then needs a non-null
		// "catalog_info", or it throws.
		this.catalogType = extras.getInt("catalog_type", 0);
		this.catalogTitle = extras.getString("catalog_title");
		this.catalog = (Circle) extras.getSerializable("catalog_info");

		if (catalogType == 0) {
			catalogType = catalog.getId();
			catalogTitle = catalog.getCategory();
		}

		// 避免重复载入
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(
					R.id.container, CirclePostsFragment.newInstance(catalogType))
					.commit();
		}

		// The explicit title wins; the Circle's category is used only when no title is known.
		if (this.catalogTitle != null) {
			this.titleView.setText(this.catalogTitle);
		} else if (this.catalog != null) {
			this.titleView.setText(this.catalog.getCategory());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
