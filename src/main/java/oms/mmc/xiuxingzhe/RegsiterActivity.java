/*
 * Lets a new user register by choosing a nickname, which is pre-filled with a generated name. The
 * button is enabled only while the trimmed nickname is non-empty. A click checks the name with
 * Constants.validateName and the network, then calls register on the app context. On success it
 * saves the user info, reports the registration and a login event, posts a USER_LOGIN event,
 * returns RESULT_OK and finishes; server error codes are shown on the field and as toasts.
 */
package oms.mmc.xiuxingzhe;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.umeng.analytics.MobclickAgent;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.NetworkUtil;
import oms.mmc.widget.MMCTopBarView;
import oms.mmc.xiuxingzhe.bean.LoginResult;
import oms.mmc.xiuxingzhe.bean.MessageEvent;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.util.Constants;
import oms.mmc.xiuxingzhe.util.NetworkHelper;

import org.greenrobot.eventbus.EventBus;

public class RegsiterActivity extends BaseXXZMMCActivity implements TextWatcher, View.OnClickListener {
    private Button registerButton;
    private EditText nicknameEdit;

    // 昵称为空时禁用注册按钮
    private void updateRegisterButton() {
        String name = nicknameEdit.getText().toString().trim();
        registerButton.setEnabled(NetworkUtil.isEmpty(name) ? false : true);
    }

    /**
     * Adds a title view with the register title to the left side of the top bar.
     */
    @Override
    protected void onSetupTopBar(MMCTopBarView topBarView) {
        super.onSetupTopBar(topBarView);
        LayoutInflater inflater = LayoutInflater.from(this);
        View iconTitleView = inflater.inflate(R.layout.xiuxing_title_icon_layout, null);

        TextView titleView = (TextView) iconTitleView.findViewById(R.id.xiuxing_app_title_text);
        titleView.setText(R.string.xiuxing_register_title);
        topBarView.getLeftLayout().addView(iconTitleView);
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateRegisterButton();
    }

    @Override
    protected void onSetupRightButton(Button rightButton) {
        super.onSetupRightButton(rightButton);
        // The right button is hidden but still takes its space.
        rightButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onClick(View v) {
        // Validation codes -1 to -4 each put the error icon and a matching message on the field
        // and show the same text as a toast; any other code goes on to the network check.
        String nickname = nicknameEdit.getText().toString().trim();
        int result = Constants.validateName(nickname);
        if (result == -1) {
            Drawable icon = getResources().getDrawable(R.drawable.xiuxing_edittext_error_icon);
            nicknameEdit.setError(getString(R.string.xiuxing_modify_nickname_error_1), icon);
            Navigator.showToast(getActivity(), R.string.xiuxing_modify_nickname_error_1);
            return;
        }

        if (result == -2) {
            Drawable icon = getResources().getDrawable(R.drawable.xiuxing_edittext_error_icon);
            nicknameEdit.setError(getString(R.string.xiuxing_modify_nickname_error_2), icon);
            Navigator.showToast(getActivity(), R.string.xiuxing_modify_nickname_error_2);
            return;
        }

        if (result == -3) {
            Drawable icon = getResources().getDrawable(R.drawable.xiuxing_edittext_error_icon);
            nicknameEdit.setError(getString(R.string.xiuxing_modify_nickname_error_3), icon);
            Navigator.showToast(getActivity(), R.string.xiuxing_modify_nickname_error_3);
            return;
        }

        if (result == -4) {
            Drawable icon = getResources().getDrawable(R.drawable.xiuxing_edittext_error_icon);
            nicknameEdit.setError(getString(R.string.xiuxing_modify_nickname_error_4), icon);
            Navigator.showToast(getActivity(), R.string.xiuxing_modify_nickname_error_4);
            return;
        }

        if (!NetworkHelper.isNetworkAvailable(getActivity())) {
            Navigator.showToast(getActivity(), R.string.net_error_title);
            return;
        }

        // 提交注册
        final ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.xiuxing_register_msg_loadding), true, false);
        getAppContext().register(nickname, new SelectionListener<LoginResult>() {

            @Override
            public void onItemChanged(int code) {
                // Ignored once the activity is finishing. Code 10066 means the nickname exists,
                // 10070 shows the same message as validation code -4, and any other code shows a
                // generic failure.
                if (isFinishing()) {
                    return;
                }

                dialog.dismiss();

                // 昵称已存在
                if (code == 10066) {
                    Navigator.showToast(getActivity(), R.string.xiuxing_register_nickname_exist);
                    Drawable icon = getResources().getDrawable(R.drawable.xiuxing_edittext_error_icon);
                    nicknameEdit.setError(getString(R.string.xiuxing_register_nickname_exist), icon);
                } else if (code == 10070) {
                    Drawable icon = getResources().getDrawable(R.drawable.xiuxing_edittext_error_icon);
                    nicknameEdit.setError(getString(R.string.xiuxing_modify_nickname_error_4), icon);
                    Navigator.showToast(getActivity(), R.string.xiuxing_modify_nickname_error_4);
                } else {
                    Navigator.showToast(getActivity(), R.string.xiuxing_register_fail);
                }
            }

            @Override
            public void onItemSelected(LoginResult data) {
                if (isFinishing()) {
                    return;
                }

                dialog.dismiss();
                // With null data the dialog closes but the activity stays open.
                if (data != null) {
                    setResult(RESULT_OK);

                    // 保存用户信息
                    UserManager.getInstance().saveUserInfo(data.getUserInfo());
                    TalkingDataAppCpa.onRegister(data.getUserInfo().getUserName());

                    // 统计登陆
                    MobclickAgent.onEvent(getActivity(), "login", "随便看看登陆");
                    EventBus.getDefault().post(new MessageEvent("USER_LOGIN"));
                    finish();
                }
            }

        });
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xiuxing_register_activity);

        registerButton = (Button) findViewById(R.id.register_button);
        nicknameEdit = (EditText) findViewById(R.id.nickname_edittext);
        registerButton.setOnClickListener(this);
        // The default name is "修行" followed by the absolute hash of the current millisecond time
        // as a string.
        String name = "修行" + Math.abs(String.valueOf(System.currentTimeMillis()).hashCode());
        nicknameEdit.setText(name);
        // Puts the cursor after the pre-filled name.
        if (nicknameEdit.length() > 0) {
            nicknameEdit.setSelection(nicknameEdit.length());
        }
        // The watcher is added after setText so the pre-fill does not trigger it, so the button
        // state is set by the explicit call below.
        nicknameEdit.addTextChangedListener(this);
        updateRegisterButton();
    }
}
