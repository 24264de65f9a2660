/*
 * Base fragment for screens where the user enters a phone number with a country code, an optional
 * picture code and an SMS code, then confirms. onViewCreated loads the country name, code and
 * display arrays, binds the shared views, builds the country list and creates a 60-second
 * countdown. Subclasses inflate the layout and implement sendCode and submit. Clicks on the shared
 * buttons go through one onClick, which hides the keyboard before delegating. A country picked in
 * the bottom sheet updates countryIndex, countryCode and the button label.
 */
package oms.mmc.login.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.login.base.BaseLoginFragment;
import oms.mmc.login.base.LoginToast;
import oms.mmc.login.net.AccountRequests;
import oms.mmc.login.view.CountryListView;
import oms.mmc.login.view.bottomsheet.BottomSheetLayout;

/**
 * 忘记密码或绑定手机,输入手机、图形验证码、快捷码
 */
public abstract class BaseVerifyFragment extends BaseLoginFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AccountRequests.VerifyCodeCallback {

	// 显示发送快捷码的button，点击后将禁用，1分钟后恢复
	protected Button sendCodeButton;
	// 确认按钮
	protected Button confirmButton;
	// 发送快捷码倒计时
	protected CountDownTimer countdownTimer;
	// 输入快捷码
	protected EditText verifyCodeEdit;
	// 输入手机号
	protected EditText phoneEdit;
	// 国家选择的字符串数组
	protected String[] countryNames;
	// 显示国家选择拉页
	protected BottomSheetLayout bottomSheet;
	// 国家选择
	protected CountryListView countryList;
	// 显示国家区号
	protected Button countryButton;
	// 国家选择的区号
	protected int[] countryCodes;
	// 国家显示
	protected String[] countryShowNames;
	// 国家选择的区域下表
	protected int countryIndex, countryCode;

	/**
	 * Looked up lazily on the first hideKeyboard call; subclasses read it right after calling
	 * super.hideKeyboard().
	 */
	protected InputMethodManager inputMethodManager;

	/**
	 * Created in onCreate, so it exists before any view is bound.
	 */
	protected AccountRequests accountRequester;

	/**
	 * passwordVisible is flipped by subclass toggle clicks and then applied through
	 * PasswordVisibilityHelper.
	 */
	protected boolean passwordVisible = false, ready = false;
	protected String savedText;

	// 图片验证码
	protected View picLayout;
	protected EditText pictureCodeEdit;
	protected ImageView pictureCodeView;
	protected View verifyLayout;

	/**
	 * Needs countryShowNames and countryIndex already set, which onViewCreated does before calling
	 * this; the picture code row starts hidden and the send button starts enabled.
	 */
	protected void bindCommonViews(View root) {
		phoneEdit = (EditText) root.findViewById(R.id.linghit_login_phone_number_et);
		countryButton = (Button) root.findViewById(R.id.linghit_login_phone_number_area_btn);
		countryButton.setOnClickListener(BaseVerifyFragment.this);
		countryButton.setText(countryShowNames[countryIndex]);

		picLayout = root.findViewById(R.id.linghit_login_pic_layout);
		picLayout.setVisibility(View.GONE);

		pictureCodeEdit = (EditText) root.findViewById(R.id.linghit_login_picture_number_et);
		pictureCodeView = (ImageView) root.findViewById(R.id.linghit_login_picture_number_iv);
		pictureCodeView.setOnClickListener(BaseVerifyFragment.this);

		verifyLayout = root.findViewById(R.id.linghit_login_virfy_number_layout);
		verifyCodeEdit = (EditText) root.findViewById(R.id.linghit_login_virfy_number_et);
		sendCodeButton = (Button) root.findViewById(R.id.linghit_login_virfy_number_btn);
		sendCodeButton.setClickable(true);
		sendCodeButton.setEnabled(true);
		sendCodeButton.setOnClickListener(BaseVerifyFragment.this);

		confirmButton = (Button) root.findViewById(R.id.linghit_login_confirm_btn);
		confirmButton.setOnClickListener(BaseVerifyFragment.this);
	}

	protected void hideKeyboard() {
		if (inputMethodManager == null) {
			inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		}

		if (inputMethodManager == null) {
			return;
		}

		// Hiding from each field's window token covers whichever field holds focus.
		inputMethodManager.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
		inputMethodManager.hideSoftInputFromWindow(verifyCodeEdit.getWindowToken(), 0);
		inputMethodManager.hideSoftInputFromWindow(pictureCodeEdit.getWindowToken(), 0);
	}

	public abstract void sendCode();

	public void disableSendButton() {
		sendCodeButton.setClickable(false);
		sendCodeButton.setEnabled(false);
		sendCodeButton.setText(R.string.xiuxing_login_code_sengding);
	}

	public void enableSendButton() {
		sendCodeButton.setClickable(true);
		sendCodeButton.setEnabled(true);
		sendCodeButton.setText(R.string.linghit_login_quick_number_text);
	}

	public void disableConfirmButton() {
		confirmButton.setClickable(false);
		confirmButton.setEnabled(false);
	}

	public void enableConfirmButton() {
		confirmButton.setClickable(true);
		confirmButton.setEnabled(true);
	}

	public boolean isDomesticArea() {
		// Index 0 of the country arrays counts as the domestic area; onViewCreated resets the
		// selection to it.
		return countryIndex == 0;
	}

	public String getCountryCode() {
		// Prefixes the numeric dialing code with two zeros: a code of 44 yields "0044".
		return "00" + String.valueOf(countryCode);
	}

	public String getPhone() {
		return phoneEdit.getText().toString().trim();
	}

	public abstract void submit();

	@Override
	public void onVerifyCodeSent() {
		// Starts the 60-second countdown, which keeps the send button disabled until onFinish
		// enables it again.
		countdownTimer.start();
		LoginToast.getInstance();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.linghit_login_phone_number_area_btn) {
			// 在onItemClick  单击国家选项的RelativeLayout实现
			if (bottomSheet != null) bottomSheet.showWithSheetView(countryList);
		} else if (v.getId() == R.id.linghit_login_virfy_number_btn) {
			hideKeyboard();
			sendCode();
		} else if (v.getId() == R.id.linghit_login_confirm_btn) {
			hideKeyboard();
			submit();
		} else if (v.getId() == R.id.linghit_login_picture_number_iv) {
			hideKeyboard();
			// Tapping the picture code image clears the typed picture code.
			pictureCodeEdit.setText("");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		accountRequester = new AccountRequests();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (countdownTimer != null) {
			// Cancelling stops further onTick calls that would otherwise update the send button
			// after the fragment is destroyed.
			countdownTimer.cancel();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position follows the same order as the three country arrays, so the list items must
		// match countryNames one to one.
		countryIndex = position;
		countryCode = countryCodes[countryIndex];
		countryButton.setText(countryShowNames[countryIndex]);
		bottomSheet.dismissSheet();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		countryNames = getActivity().getResources().getStringArray(R.array.linghit_login_country_array);
		countryCodes = getActivity().getResources().getIntArray(R.array.linghit_login_country_num_array);
		countryShowNames = getActivity().getResources().getStringArray(R.array.linghit_login_country_show_array);

		countryIndex = 0;
		// The arrays are read before bindCommonViews because it labels the country button from
		// countryShowNames.
		countryCode = countryCodes[countryIndex];

		bindCommonViews(view);

		// countryList is a field that outlives the view, so it is built once and only rewired on
		// later view creation.
		if (countryList == null) {
			countryList = new CountryListView(getActivity());
		}
		countryList.setItemClick(this);
		countryList.setItems(countryNames);

		// 60000 ms in total with 1000 ms ticks gives about 60 labelled updates; for example, 42000
		// ms left shows 42S.
		countdownTimer = new CountDownTimer(60000, 1000) {

			@Override
			public void onFinish() {
				sendCodeButton.setClickable(true);
				sendCodeButton.setEnabled(true);
				sendCodeButton.setText(R.string.linghit_login_quick_number_text);
			}

			@Override
			public void onTick(long millisUntilFinished) {
				sendCodeButton.setClickable(false);
				sendCodeButton.setEnabled(false);
				long temp = millisUntilFinished / 1000;
				sendCodeButton.setText("已发送(" + temp + "S)");
			}
		};
	}
}
