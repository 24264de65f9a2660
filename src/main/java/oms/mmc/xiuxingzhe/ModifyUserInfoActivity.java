/*
 * Lets a logged-in user view and edit their profile: nickname, sex, email, location, signature and
 * avatar. The screen is built only once a user is logged in; otherwise login starts with request
 * 1100 and the views are built when it returns OK. Each field is edited in another screen or
 * dialog, and the result updates the shared userInfo in place; sex, signature, nickname, location
 * and avatar changes are also sent to the server. A confirmed server update sets infoSaved, and
 * userInfo is then written locally through userManager.saveUserInfo, either at once if the
 * activity is finishing or in onDestroy. A registered user broadcast redraws the fields while
 * logged in.
 */
package oms.mmc.xiuxingzhe;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import oms.mmc.util.Logger;
import oms.mmc.util.NetworkUtil;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.bean.Avator;
import oms.mmc.xiuxingzhe.bean.BaseEntity;
import oms.mmc.xiuxingzhe.bean.ImageItem;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.util.ImageChooser;
import oms.mmc.xiuxingzhe.widget.CustomDialog;

public class ModifyUserInfoActivity extends BaseXXZMMCActivity implements
		View.OnClickListener, ImageChooser.Callback {

	/**
	 * Profile being edited; the update methods change it locally before the server answers. It is
	 * reloaded after login and on each user broadcast.
	 */
	private UserInfo userInfo;
	private UserManager userManager;

	private ImageView portrait;
	private TextView nameText;
	private TextView sexText;
	private TextView emailText;
	private TextView addressText;
	private TextView signedText;
	private TextView emailVerifyText;
	private TextView titleText;
	private TextView confirmText;
	private TextView magicNameText;
	private TextView magicHouseText;
	private TextView magicDetailText;
	private View magicNameLayout;
	private View magicHouseLayout;
	private View magicDetailLayout;

	private Button backButton;
	private View emailLayout;

	/**
	 * True when the launching intent carries "show_nicknake_tips". It shows a nickname tip dialog,
	 * shows the confirm button, hides the back button and makes the back key do nothing.
	 */
	private boolean firstLogin;

	private ImageChooser imagePicker;

	/**
	 * Becomes true after the first confirmed server update or avatar upload; onDestroy writes
	 * userInfo locally only when it is true.
	 */
	private boolean infoSaved;

	private BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive while logged out are ignored, so the shown fields are never
			// cleared.
			if (!userManager.isLoggedIn()) {
				return;
			}

			userInfo = userManager.getUserInfo();
			showUserInfo(userInfo);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		firstLogin = getIntent()
				.getBooleanExtra("show_nicknake_tips", false);

		// The layout has its own title text and back button, bound in bindViews, so the base top
		// bar is turned off before super.onCreate runs.
		setShowTopBar(false);
		super.onCreate(savedInstanceState);

		userManager = UserManager.getInstance();
		userInfo = userManager.getUserInfo();

		// When logged out, no layout is set here; the screen is built later by the 1100 branch of
		// onActivityResult.
		if (userManager.isLoggedIn()) {
			initContent();
		} else {
			UserManager.startLoginForResult(this, 1100);
		}

		// Registered whether or not the user is logged in, and unregistered in onDestroy.
		UserManager.registerUserReceiver(this, userInfoReceiver);
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The picker exists only after the portrait row was tapped; it gets every result first and
		// reports chosen files back through deliverImage or deliverImages.
		if (imagePicker != null) {
			imagePicker.onActivityResult(requestCode, resultCode, intent);
		}
		// A preview confirmed in the album comes back as 1124 with its ImageItems; the first is the avatar.
		if (resultCode == 1124 && intent != null) {
			List<ImageItem> photos = (List<ImageItem>) intent.getSerializableExtra("params_photo_list");
			if (photos != null && !photos.isEmpty()) deliverImage(photos.get(0).imagePath);
		}

		// Login result: OK reloads userInfo and builds the screen; cancel or failure closes the
		// activity. The return skips the field branches below.
		if (requestCode == 1100) {
			if (resultCode == RESULT_OK) {
				userInfo = userManager.getUserInfo();
				initContent();
			} else {
				finish();
			}
			return;
		} else if (requestCode == 103) {
			if (resultCode != RESULT_OK)
				return;

			// The view is set first; updateSignature then compares with the stored description and
			// sends only a change.
			String text = intent.getStringExtra("text");
			signedText.setText(text);
			updateSignature(text);
		} else if (requestCode == 101) {
			if (resultCode != RESULT_OK)
				return;

			String text = intent.getStringExtra("text");
			nameText.setText(text);
			updateNickname(text);
		}

		else if (requestCode == 104) {
			if (resultCode != RESULT_OK)
				return;

			String email = intent.getStringExtra("text");
			// The email is stored only on userInfo; updateEmail makes no server call.
			emailText.setText(email);
			updateEmail(email);
		}

		else if (requestCode == 102) {
			if (resultCode != RESULT_OK)
				return;
			String country = intent.getStringExtra("country_name");
			String privoceName = intent.getStringExtra("provice_name");
			String cityName = intent.getStringExtra("city_name");

			// Joins the non-null parts with single spaces: country "A", province null, city "C"
			// gives "A C". If all three are null the text is "", which updateAddress ignores.
			StringBuilder locationBuilder = new StringBuilder();
			if (country != null) {
				locationBuilder.append(country);
			}
			if (privoceName != null) {
				if (locationBuilder.length() > 0) {
					locationBuilder.append(" ");
				}
				locationBuilder.append(privoceName);
			}
			if (cityName != null) {
				if (locationBuilder.length() > 0) {
					locationBuilder.append(" ");
				}
				locationBuilder.append(cityName);
			}
			addressText.setText(locationBuilder);
			updateAddress(locationBuilder.toString());
		}

	}

	@Override
	public void onClick(View v) {
		// Rows are registered in bindViews. The portrait image opens a large preview, while the
		// row around it opens the picker.
		int id = v.getId();
		if (id == R.id.xiuxing_modify_portriat_layout) {
			pickPortrait();
		} else if (id == R.id.xiuxing_modify_userinfo_address_layout) {
			pickLocation();
		} else if (id == R.id.xiuxing_modify_userinfo_sex_layout) {
			showSexDialog();
		} else if (id == R.id.xiuxing_modify_userinfo_name_layout) {
			startNicknameEdit();
		} else if (id == R.id.xiuxing_modify_userinfo_email_layout) {
			startEmailVerify();
		} else if (id == R.id.xiuxing_modify_userinfo_signed_layout) {
			editSignature();
		} else if (id == R.id.xiuxing_modify_userinfo_portriat) {
			showAvatarPreview();
		} else if (id == R.id.xiuxing_modify_userinfo_configm) {
			onConfirmClick();
		} else if (id == R.id.xiuxing_app_title_back_btn) {
			finish();
		}
	}

	private void updateSex(int sex) {

		// Only 0 and 1 are sent; any other dialog index changes the shown text but not userInfo.
		// Choosing the current value sends nothing. The value goes as a string in the second
		// updateUserInfo slot.
		if (sex == 0 || sex == 1) {
			if (sex == userInfo.getSex())
				return;
			userInfo.setSex(sex);
			getAppContext().updateUserInfo(
					null, String.valueOf(sex), null, null, null,
					new UpdateCallback());
		}
	}

	private void showUserInfo(UserInfo user) {

		String[] genderArr = getResources().getStringArray(
				R.array.xiuxing_gender);
		String gender = "";
		// -1 means no sex set and shows an empty text; any other value indexes the xiuxing_gender
		// array, so it must be within its bounds.
		if (user.getSex() != -1)
			gender = genderArr[user.getSex()];

		nameText.setText(user.getNickName());
		emailText.setText(user.getEmail());
		addressText.setText(user.getLocation());
		signedText.setText(user.getDescription());
		sexText.setText(gender);
		magicNameText.setText(user.getMagicName());
		magicHouseText.setText(user.getMagicHouse());
		magicDetailText.setText(user.getMagicDetail());
		// The email row stays clickable only while there is no email or it is unverified; a
		// verified email disables it, so startEmailVerify cannot run.
		if (NetworkUtil.isEmpty(user.getEmail())
				|| !user.isVerifyEmail()) {
			emailVerifyText.setText(R.string.xiuxing_email_notverify);
			emailLayout.setEnabled(true);
		} else {
			emailVerifyText.setText(R.string.xiuxing_email_verify);
			emailLayout.setEnabled(false);
		}
	}

	private void initContent() {
		// Set here, not in onCreate, so the layout appears only once logged in. bindViews must run
		// before refreshViews, which uses the bound fields.
		setContentView(R.layout.xiuxing_modify_userinfo);

		bindViews();
		refreshViews();

		if (firstLogin) {
			new CustomDialog.Builder(this)
					.setMessage(R.string.xiuxing_first_login_modify_nickname_tips)
					.setPositiveButton(R.string.xiuxing_dialog_know, null)
					.show();
		}
	}

	private void updateEmail(String email) {
		// An empty email is ignored. A changed one is only set on userInfo, with no server call
		// and no saveIfNeeded, so it is written locally only if another update sets infoSaved.
		if (NetworkUtil.isEmpty(email))
			return;

		String oldEmail = userInfo.getEmail();
		if (oldEmail == null)
			oldEmail = "";

		if (email.equals(oldEmail))
			return;

		userInfo.setEmail(email);

	}

	private void updateSignature(String sign) {
		// Unlike the other fields, an empty or null signature is accepted and null becomes "", so
		// the user can clear it; it goes in the fifth updateUserInfo slot.
		if (sign == null)
			sign = "";

		String oldSignature = userInfo.getDescription();
		if (oldSignature == null)
			oldSignature = "";
		if (sign.equals(oldSignature))
			return;

		userInfo.setDescription(sign);
		getAppContext().updateUserInfo(
				null, null, null, null, sign, new UpdateCallback());
	}

	private void updateNickname(String nickname) {
		// Empty names are rejected and an unchanged name sends nothing; the name goes in the first
		// updateUserInfo slot.
		if (NetworkUtil.isEmpty(nickname))
			return;

		String oldNickname = userInfo.getNickName();
		if (oldNickname == null)
			oldNickname = "";
		if (nickname.equals(oldNickname))
			return;

		userInfo.setNickName(nickname);
		getAppContext().updateUserInfo(
				nickname, null, null, null, null, new UpdateCallback());

	}

	private void bindViews() {
		portrait = (ImageView) findViewById(R.id.xiuxing_modify_userinfo_portriat);
		nameText = (TextView) findViewById(R.id.xiuxing_modify_userinfo_name_text);
		sexText = (TextView) findViewById(R.id.xiuxing_modify_userinfo_sex_text);
		emailText = (TextView) findViewById(R.id.xiuxing_modify_userinfo_email_text);
		addressText = (TextView) findViewById(R.id.xiuxing_modify_userinfo_address_text);
		signedText = (TextView) findViewById(R.id.xiuxing_modify_userinfo_signed_text);
		emailVerifyText = (TextView) findViewById(R.id.xiuxing_modify_userinfo_email_verify_text);
		titleText = (TextView) findViewById(R.id.xiuxing_app_title_text);
		confirmText = (TextView) findViewById(R.id.xiuxing_modify_userinfo_configm);
		magicNameText = (TextView) findViewById(R.id.xiuxing_modify_userinfo_magic_name_text);
		magicHouseText = (TextView) findViewById(R.id.xiuxing_modify_userinfo_magic_house_text);
		magicDetailText = (TextView) findViewById(R.id.xiuxing_modify_userinfo_magic_detail_text);
		// The magic rows are filled by showUserInfo but get no click listener, so they are
		// read-only.
		magicNameLayout = findViewById(R.id.xiuxing_modify_userinfo_magic_name_layout);
		magicHouseLayout = findViewById(R.id.xiuxing_modify_userinfo_magic_house_layout);
		magicDetailLayout = findViewById(R.id.xiuxing_modify_userinfo_magic_detail_layout);

		backButton = (Button) findViewById(R.id.xiuxing_app_title_back_btn);

		portrait.setOnClickListener(this);
		confirmText.setOnClickListener(this);
		backButton.setOnClickListener(this);
		findViewById(R.id.xiuxing_modify_portriat_layout).setOnClickListener(
				this);
		findViewById(R.id.xiuxing_modify_userinfo_name_layout)
				.setOnClickListener(this);
		findViewById(R.id.xiuxing_modify_userinfo_sex_layout)
				.setOnClickListener(this);
		findViewById(R.id.xiuxing_modify_userinfo_address_layout)
				.setOnClickListener(this);
		findViewById(R.id.xiuxing_modify_userinfo_signed_layout)
				.setOnClickListener(this);
		emailLayout = findViewById(R.id.xiuxing_modify_userinfo_email_layout);
		emailLayout.setOnClickListener(this);

	}

	private void updateAddress(String address) {
		// The location goes in the fourth updateUserInfo slot; null old values count as "" so a
		// first location always counts as a change.
		if (NetworkUtil.isEmpty(address))
			return;

		String oldAdress = userInfo.getLocation();
		if (oldAdress == null)
			oldAdress = "";

		if (address.equals(oldAdress))
			return;

		userInfo.setLocation(address);
		getAppContext().updateUserInfo(
				null, null, null, address, null, new UpdateCallback());

	}

	private void refreshViews() {
		titleText.setText(R.string.xiuxing_userinfo);

		// btn 确定
		if (firstLogin)
			confirmText.setVisibility(View.VISIBLE);
		else
			confirmText.setVisibility(View.INVISIBLE);

		// button 返回
		if (firstLogin)
			backButton.setVisibility(View.INVISIBLE);
		else
			backButton.setVisibility(View.VISIBLE);

		// 仙灵信息
		if (userInfo.getUserType() == 2) {
			// The magic rows show only for user type 2 and are removed from layout otherwise.
			magicDetailLayout.setVisibility(View.VISIBLE);
			magicNameLayout.setVisibility(View.VISIBLE);
			magicHouseLayout.setVisibility(View.VISIBLE);
		} else {
			magicDetailLayout.setVisibility(View.GONE);
			magicNameLayout.setVisibility(View.GONE);
			magicHouseLayout.setVisibility(View.GONE);
		}

		showUserInfo(userInfo);
		userManager
				.loadUserAvatar(portrait);

	}

	private void pickPortrait() {
		// Created once and reused, so the same picker also gets the results in onActivityResult.
		if (imagePicker == null) {
			imagePicker = new ImageChooser(this);
			imagePicker.setCallback(this);
		}

		imagePicker.showChooseDialog(0);
	}

	@Override
	public void deliverImages(List<String> images) {
		// Only the first chosen path is used.
		if (images != null && !images.isEmpty()) deliverImage(images.get(0));
	}

	@Override
	public void deliverImage(final String path) {
		final File file = new File(path);
		// A path with no file on disk does nothing and shows no dialog.
		if (!file.exists())
			return;

		// The last argument makes the dialog cancelable, which only closes the dialog; the upload
		// keeps going.
		final ProgressDialog progress = ProgressDialog.show(this, null,
				getString(R.string.xiuxing_uploading_avator), false, true);
		getAppContext().updateAvatar(file,
				new SelectionListener<Avator>() {

					@Override
					public void onItemChanged(int errorCode) {
						// On failure the code is only logged; userInfo and the shown portrait stay
						// as they were.
						progress.dismiss();
						Logger.d("---->错误代码:" + errorCode);
					}

					@Override
					public void onItemSelected(Avator item) {
						// The new avatar is stored even if the activity is finishing. The UI is
						// touched only while it is not, but saveIfNeeded runs either way so the
						// change is still written locally.
						userInfo.setAvatar(item);

						if (!isFinishing()) {
							progress.dismiss();
							Navigator.showToast(getActivity(),
									R.string.xiuxing_uploaded_avator);

							// Shows the local file just uploaded rather than loading it back from
							// the server.
							Bitmap bitmap = BitmapFactory.decodeFile(path);
							portrait.setImageBitmap(bitmap);
						}
						saveIfNeeded();
					}

				});

	}

	private void showAvatarPreview() {
		// 显示用户头像
		String bigAvataUrl = userInfo.getAvatar().getOriUrl();
		// Opens the full-size avatar URL in the gallery; nothing happens when it is empty.
		if (!NetworkUtil.isEmpty(bigAvataUrl))
			Navigator.openGallerySingle(this, Uri.parse(bigAvataUrl), null,
					R.drawable.xiuxing_default_portrait_big, false);

	}

	private void startNicknameEdit() {
		Intent intent = new Intent(this, EditInfoActivity.class);
		intent.putExtra("title", getString(R.string.xiuxing_modify_nickname));
		intent.putExtra("text_singleline", true);
		intent.putExtra("text", userInfo.getNickName());
		intent.putExtra("modify_nickname", true);
		intent.putExtra("text_tips", getString(R.string.xiuxing_modify_info_nickname_tip));
		// Request 101 is handled by the nickname branch of onActivityResult.
		startActivityForResult(intent, 101);
	}

	private void showSexDialog() {
		final String[] genders = getResources().getStringArray(
				R.array.xiuxing_gender);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.xiuxing_sex);
		// The current sex is preselected; -1 leaves no item checked. The text is set before
		// updateSex, so a choice it rejects is still shown.
		builder.setSingleChoiceItems(genders, userInfo.getSex(),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						sexText.setText(genders[which]);
						dialog.dismiss();
						updateSex(which);
					}
				});
		builder.show();
	}

	private void startEmailVerify() {
		// Request 104; the returned "text" is taken as the new email.
		Navigator.startEmailBindForResult(this, 104);

	}

	private void pickLocation() {
		startActivityForResult(new Intent(this, LocalSelectActivity.class), 102);
	}

	private void editSignature() {
		Intent intent = new Intent(this, EditInfoActivity.class);
		// The signature editor allows at most 30 characters; its result comes back as request 103.
		intent.putExtra("text_max_count", 30);
		intent.putExtra("title", getString(R.string.xiuxing_signed));
		intent.putExtra("text", userInfo.getDescription());
		intent.putExtra("text_tips", getString(R.string.xiuxing_modify_info_sign_tip));
		startActivityForResult(intent, 103);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Writes userInfo only if a server update was confirmed first. It may already have been
		// written by saveIfNeeded if that update returned while finishing.
		if (userManager.isLoggedIn() && infoSaved) {
			userManager.saveUserInfo(userInfo);
		}

		UserManager.unregisterUserReceiver(this, userInfoReceiver);
	}

	private void saveIfNeeded() {
		// If an update is confirmed while finishing, onDestroy may come before it with infoSaved
		// still false, so the write is done here. After any call, infoSaved is true and onDestroy
		// writes too.
		if (!infoSaved && isFinishing()) {
			userManager.saveUserInfo(userInfo);
		}
		infoSaved = true;
	}

	/**
	 * Success goes through saveIfNeeded. Failure is only logged, and the local userInfo keeps the
	 * change.
	 */
	class UpdateCallback implements SelectionListener<BaseEntity> {

		@Override
		public void onItemSelected(BaseEntity item) {
			Logger.d("---->更新成功：");
			saveIfNeeded();
		}

		@Override
		public void onItemChanged(int errorCode) {
			Logger.d("---->更新失败：：" + errorCode);
		}
	}

	public void onConfirmClick() {
		// On first login, confirm leads on to the main screen instead of just closing.
		if (firstLogin) {
			Navigator.openMain(this);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// On first login the back key is swallowed. Otherwise back finishes here, and false is
		// still returned; other keys also return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (firstLogin) {
				return true;
			} else {
				finish();
			}
		}
		return false;
	}

}
