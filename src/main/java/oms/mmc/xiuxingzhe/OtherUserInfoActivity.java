/*
 * Displays another user's profile taken from the serialized "ext_data" extra. onCreate builds the
 * layout, and initViews binds the views and click targets. showMagicSection then sets the title,
 * shows or hides the three magic name, house and detail rows by user type, and fills every field
 * through bindUserInfo. Tapping the portrait opens a single-image gallery of the avatar, and the
 * title back button closes the screen.
 */
package oms.mmc.xiuxingzhe;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.util.BitmapManager;
import oms.mmc.xiuxingzhe.util.StringUtils;

public class OtherUserInfoActivity extends BaseXXZMMCActivity implements View.OnClickListener {

	private ImageView portraitView;
	private TextView nameView;
	private ImageView sexView;
	private TextView addressView;
	private TextView signedView;
	private TextView titleView;
	private TextView magicNameView;
	private TextView magicHouseView;
	private TextView magicDetailView;
	private View magicNameLayout;
	private View magicHouseLayout;
	private View magicDetailLayout;
	private BitmapManager bitmapManager;
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called after super.onCreate, unlike MyUserCenterActivity, which hides the top bar before
		// it.
		setShowTopBar(false);
		// showMagicSection and onClick dereference this object, so the starting intent must carry
		// a UserInfo under "ext_data".
		userInfo = (UserInfo) getIntent().getSerializableExtra("ext_data");
		bitmapManager = new BitmapManager(this);
		// initViews must follow setContentView, because findViewById searches this layout.
		setContentView(R.layout.xiuxing_other_userinfo);
		initViews();
		showMagicSection();
	}
	
	private void initViews() {
		portraitView = (ImageView) findViewById(R.id.xiuxing_other_userinfo_portriat);
		nameView = (TextView) findViewById(R.id.xiuxing_other_userinfo_name);
		sexView = (ImageView) findViewById(R.id.xiuxing_other_userinfo_sex);
		addressView = (TextView) findViewById(R.id.xiuxing_other_userinfo_address_text);
		signedView = (TextView) findViewById(R.id.xiuxing_other_userinfo_signed_text);
		titleView = (TextView) findViewById(R.id.xiuxing_app_title_text);
		magicNameView = (TextView) findViewById(R.id.xiuxing_other_userinfo_magic_name_text);
		magicHouseView = (TextView) findViewById(R.id.xiuxing_other_userinfo_magic_house_text);
		magicDetailView = (TextView) findViewById(R.id.xiuxing_other_userinfo_magic_detail_text);
		magicNameLayout = findViewById(R.id.xiuxing_other_userinfo_magic_name_layout);
		magicHouseLayout = findViewById(R.id.xiuxing_other_userinfo_magic_house_layout);
		magicDetailLayout = findViewById(R.id.xiuxing_other_userinfo_magic_detail_layout);

		findViewById(R.id.xiuxing_app_title_back_btn).setOnClickListener(this);
		portraitView.setOnClickListener(this);
	}
	
	private void bindUserInfo(UserInfo user) {
		String[] stringArray = getResources().getStringArray(R.array.xiuxing_gender);
        String sex = "";
        if (user.getSex() == 0) {
        	sex = stringArray[0];
        } else if(user.getSex() == 1) {
        	sex = stringArray[1];
        }
		// The original-size URL is used here; an empty URL falls back to the bundled big portrait.
		String avatar = user.getAvatar().getOriUrl();
		if (!StringUtils.isEmpty(avatar)) {
			bitmapManager.display(avatar, portraitView);
		} else {
			portraitView.setImageResource(R.drawable.xiuxing_default_portrait_big);
		}
		nameView.setText(user.getNickName());
		addressView.setText(user.getLocation());
		signedView.setText(user.getDescription());

		// The magic fields are always filled; showMagicSection decides whether their rows are
		// visible.
		magicNameView.setText(user.getMagicName());
		magicHouseView.setText(user.getMagicHouse());
		magicDetailView.setText(user.getMagicDetail());

		// Sex 0 gets xiuxing_sex_1; any other value, including unset ones, gets xiuxing_sex_2.
		if (user.getSex() == 0) {
			sexView.setBackgroundResource(R.drawable.xiuxing_sex_1);
		} else {
			sexView.setBackgroundResource(R.drawable.xiuxing_sex_2);
		}
	}

	/**
	 * 按用户类型显示或隐藏法号相关信息，并绑定用户信息
	 */
	private void showMagicSection() {
		titleView.setText(getString(R.string.xiuxing_other_info_title));
		// Only user type 2 shows the three magic rows; every other type hides them with GONE, so
		// they take no space.
		int visibility = userInfo.getUserType() == 2 ? View.VISIBLE : View.GONE;
		magicDetailLayout.setVisibility(visibility);
		magicNameLayout.setVisibility(visibility);
		magicHouseLayout.setVisibility(visibility);
		bindUserInfo(userInfo);
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.xiuxing_other_userinfo_portriat) {
			// Both the original and thumbnail URLs go to the gallery, with the default big
			// portrait as its fallback image.
			Uri uri = Uri.parse(userInfo.getAvatar().getOriUrl());
			Uri thumbUri = Uri.parse(userInfo.getAvatar().getThumbUrl());
			Navigator.openGallerySingle(getActivity(), uri, thumbUri, R.drawable.xiuxing_default_portrait_big, false);
		} else if(v.getId() == R.id.xiuxing_app_title_back_btn) {
			finish();
		}
		
	}
	
}
