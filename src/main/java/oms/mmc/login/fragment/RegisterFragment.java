/*
 * A phone-registration screen built on the shared verify-code form. It adds a password field, an
 * agreement checkbox with a tappable agreement text, and a button that switches to LoginActivity.
 * Sending a code first asks the server whether the number is already registered, and only an
 * unregistered number gets a code. Submitting requires the checkbox to be ticked. Then the saved
 * text, country code, phone, code and password are passed to accountRequester.register.
 */
package oms.mmc.login.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.login.base.LoginToast;
import oms.mmc.login.net.AccountRequests;
import oms.mmc.login.net.PasswordVisibilityHelper;
import oms.mmc.login.ui.LoginActivity;
import oms.mmc.xiuxingzhe.core.Navigator;

public class RegisterFragment extends BaseVerifyFragment implements CompoundButton.OnCheckedChangeListener {
    protected EditText passwordEdit;
    protected ImageView passwordToggle;
    protected CheckBox acceptCheckBox;
    protected TextView acceptTextView;

    protected Button otherAccountButton;

    public static RegisterFragment newInstance() {
        return new RegisterFragment();
    }

    /**
     * Empty; submit reads the checkbox state directly when the user submits.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

    }

    @Override
    public void submit() {
        // An unticked agreement only shows the privacy toast, and no request is sent.
        if (!acceptCheckBox.isChecked()) {
            LoginToast.getInstance().showToast(getActivity(), R.string.linghit_privacy_tip_txt);
        } else {
            doRegister();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        return inflater.inflate(R.layout.linghit_register_frag, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        initViews(view);
    }

    protected void initViews(View view) {

        // confirmButton is expected to be bound by the base class, because onViewCreated calls
        // super before this method.
        confirmButton.setText(R.string.linghit_login_login_regist);

        passwordEdit = (EditText) view.findViewById(R.id.linghit_login_password_et);
        passwordToggle = (ImageView) view.findViewById(R.id.linghit_login_password_iv);
        passwordToggle.setOnClickListener(this);
        passwordEdit.setHint(R.string.linghit_login_hint_password_2);

        acceptCheckBox = (CheckBox) view.findViewById(R.id.linghit_login_accept_ck);
        acceptCheckBox.setOnCheckedChangeListener(this);
        acceptTextView = (TextView) view.findViewById(R.id.linghit_login_accept_tv);
        acceptTextView.setOnClickListener(this);

        otherAccountButton = (Button) view.findViewById(R.id.linghit_login_other_account_btn);
        otherAccountButton.setOnClickListener(this);
    }

    protected void doRegister() {
        String vcode = verifyCodeEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        // The code and password are trimmed, and savedText is passed through unchanged from the
        // base class.
        accountRequester.register(getActivity(), savedText, getCountryCode(), getPhone(), vcode, password, isDomesticArea());
    }

    @Override
    protected void hideKeyboard() {
        super.hideKeyboard();
        // The base class hides the keyboard first, and this also releases it from the password
        // field's window.
        inputMethodManager.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.linghit_login_password_iv) {
            // Flips the inherited passwordVisible flag, then applies it to this screen's single
            // password field.
            passwordVisible = !passwordVisible;
            togglePasswordVisibility();
        } else if (view.getId() == R.id.linghit_login_other_account_btn) {
            // Finishing after starting LoginActivity removes this screen, so pressing back does
            // not return to it.
            startActivity(new Intent(getActivity(), LoginActivity.class));
            getActivity().finish();
        } else if (view.getId() == R.id.linghit_login_accept_tv) {
            Navigator.openAgreement(getActivity());
        }
    }

    @Override
    public void sendCode() {
        disableSendButton();
        // The send button was disabled above. A registered number shows a toast, closes the
        // progress and re-enables the button; an unregistered number goes straight on to
        // requestVerifyCode with this fragment as both callbacks.
        accountRequester.requestAccountStatus(getActivity(), getCountryCode(), getPhone(), isDomesticArea(), new AccountRequests.AccountStatusCallback() {
            @Override
            public void onResult(boolean isRegister) {
                if (isRegister) {
                    LoginToast.getInstance().showToast(getActivity(), R.string.linghit_login_hint_register_fail);
                    accountRequester.dismissProgress();
                    enableSendButton();
                } else {
                    accountRequester.requestVerifyCode(getActivity(), getCountryCode(), getPhone(), isDomesticArea(), RegisterFragment.this,
                            RegisterFragment.this);
                }
            }
        }, RegisterFragment.this);

    }

    /**
     * Shows or hides the password in the field and updates its toggle icon to match the current
     * flag.
     */
    public void togglePasswordVisibility() {
        PasswordVisibilityHelper.setPasswordVisible(passwordEdit, passwordToggle, passwordVisible);
    }

}
