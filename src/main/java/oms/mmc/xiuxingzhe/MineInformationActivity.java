/*
 * Lets a logged-in user see and edit their profile: avatar, nickname, gender, phone number and a
 * linked WeChat account. refreshViews reads the UserInfo from the shared UserManager and fills in
 * the views; it runs at start and whenever a user broadcast arrives while a session exists. Clicks
 * open an image chooser for the avatar, a separate edit screen for the nickname, a single-choice
 * dialog for gender, a web page to change the phone number, or a WeChat bind or unbind flow. Edits
 * are made on the local userInfo and sent to the server through AppContext, and infoSaved tracks
 * whether a server update succeeded so that onDestroy can persist them.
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
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mmc.base.http.HttpCallback;
import com.mmc.base.http.HttpResult;
import com.mmc.base.http.error.HttpError;

import java.io.File;
import java.util.List;

import oms.mmc.app.fragment.BaseMMCFragmentActivity;
import oms.mmc.login.LoginListener;
import oms.mmc.login.LoginPlatform;
import oms.mmc.login.config.LoginConfig;
import oms.mmc.login.net.ThirdPartyLogin;
import oms.mmc.util.AppUtils;
import oms.mmc.util.Logger;
import oms.mmc.util.NetworkUtil;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.widget.MMCTopBarView;
import oms.mmc.xiuxingzhe.bean.Avator;
import oms.mmc.xiuxingzhe.bean.BaseEntity;
import oms.mmc.xiuxingzhe.bean.ImageItem;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import oms.mmc.xiuxingzhe.bean.WechatInfo;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.dialog.WechatUnbindDialog;
import oms.mmc.xiuxingzhe.http.RequestManager;
import oms.mmc.xiuxingzhe.util.ImageChooser;
import oms.mmc.xiuxingzhe.util.ListViewHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MineInformationActivity extends BaseMMCFragmentActivity
        implements View.OnClickListener, ImageChooser.Callback {

    /**
     * Shared session holder. userInfo is the object refreshViews last fetched from it, and
     * nickname, gender and avatar edits change that object.
     */
    private UserManager sessionManager;
    private UserInfo userInfo;

    /**
     * Registered in onCreate and unregistered in onDestroy. It redraws only when a session exists,
     * so with no session the views are left as they are.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (sessionManager.isLoggedIn()) {
                refreshViews();
            }
        }
    };
    private ImageChooser avatarPicker;
    private ImageView avatarImage;
    private TextView nameText;
    private TextView genderText;
    private TextView phoneText;
    private TextView wechatNameText;
    private TextView wechatStateText;

    /**
     * Found and shown only for auto-login sessions; in every other case this field stays null and
     * the row gets no click listener.
     */
    private View socialAccountLayout;

    /**
     * Created on the first WeChat bind attempt and reused afterwards.
     */
    protected ThirdPartyLogin loginHelper;
    /**
     * Created on the first showProgress call; later calls reuse it and only change its message.
     */
    private ProgressDialog progressDialog;
    private View changePhoneButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_information);
        sessionManager = UserManager.getInstance();
        UserManager.registerUserReceiver(this, loginReceiver);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // userInfo is written back only if at least one profile update or avatar upload succeeded
        // while this screen was open; otherwise local edits are not saved here.
        if (sessionManager.isLoggedIn() && infoSaved) {
            sessionManager.saveUserInfo(userInfo);
        }
        UserManager.unregisterUserReceiver(this, loginReceiver);
    }

    private void initViews() {
        findViewById(R.id.xiuixng_qiuyuan_back).setOnClickListener(this);
        findViewById(R.id.xiuxing_head_portrait).setOnClickListener(this);
        findViewById(R.id.xiuxing_name).setOnClickListener(this);
        findViewById(R.id.xiuxing_gender).setOnClickListener(this);
        changePhoneButton = findViewById(R.id.xiuxing_setting_change_phone);
        changePhoneButton.setOnClickListener(this);
        phoneText = findViewById(R.id.xiuxing_setting_phone_number);
        wechatStateText = findViewById(R.id.xiuxing_mine_social_account_wechat_bind_state);
        avatarImage = findViewById(R.id.xiuxing_head_portrait_img);
        nameText = findViewById(R.id.xiuxing_name_tv);
        genderText = findViewById(R.id.xiuxing_gender_tv);

        wechatNameText = findViewById(R.id.xiuxing_mine_social_account_name);
        // The social-account row, with its WeChat bind and unbind actions, is made visible only
        // for auto-login sessions.
        if (sessionManager.isAutoLogin()) {
            socialAccountLayout = findViewById(R.id.xiuxing_mine_social_account);
            socialAccountLayout.setVisibility(View.VISIBLE);
            socialAccountLayout.setOnClickListener(this);
        }


        // Runs last because it writes into every view found above.
        refreshViews();
    }


    /**
     * Set by saveUserInfoIfNeeded after the first successful server update or avatar upload;
     * onDestroy reads it to decide whether to persist userInfo.
     */
    private boolean infoSaved;

    /**
     * Receives the result of the WeChat authorization started by startWechatLogin. Error and
     * cancel show the same failure message, while success passes the returned JSON on to the
     * server bind.
     */
    private LoginListener wechatLoginListener = new LoginListener() {
        @Override
        public void onLoginError() {
            showToast(getString(R.string.xiuxing_mine_social_account_wechat_bind_fail_2));
        }

        @Override
        public void onLoginSuccess(LoginPlatform loginPlatform, JSONObject jsonObject) {
            try {
                // Adds the channel to the authorization JSON before sending it; if that fails, the
                // error is only printed and the bind still goes ahead.
                jsonObject.put("channel", LoginConfig.prefsName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            bindWechat(jsonObject.toString());
        }

        @Override
        public void onLoginCancel() {
            showToast(getString(R.string.xiuxing_mine_social_account_wechat_bind_fail_2));
        }
    };

    private void bindWechat(String loginStr) {
        // Sends the authorization string with the current session token; the reply is parsed as
        // JSON in onSuccess.
        RequestManager.bindThirdParty(getActivity(), 3, loginStr,
                sessionManager.getUserInfo().getToken(), "-1",
                new HttpCallback<String>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onError(HttpError error) {
                        // A null message makes showToast fall back to the generic bind-failure
                        // text.
                        showToast(null);
                    }

                    @Override
                    public void onFinish(HttpResult result) {

                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // A reply without a status reads as -1 and so takes the failure
                            // branch.
                            int status = jsonObject.optInt("status", -1);
                            if (status == 1) {
                                JSONObject content = jsonObject.optJSONObject("content");
                                // Only wechat_info is checked for absence. When it is missing, the
                                // WeChat name saved is the empty string; otherwise its "domain"
                                // field is used as the name.
                                JSONObject info = content.optJSONObject("info");
                                JSONObject wechatInfo = info.optJSONObject("wechat_info");
                                String nickName = "";
                                if (wechatInfo != null) {
                                    nickName = wechatInfo.optString("domain");
                                }
                                saveWechatName(nickName);
                            } else {
                                String toast = null;
                                // Status 12011 gets its own message; any other status except 1
                                // gets the generic text through showToast's fallback.
                                if (status == 12011) {
                                    toast = getString(R.string.xiuxing_mine_social_account_wechat_bind_fail_1);
                                }
                                showToast(toast);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast(null);
                        }
                    }
                });
    }

    /**
     * Closes the progress dialog and shows msg, or the generic bind-failure text when msg is null
     * or empty.
     */
    private void showToast(String msg) {
        dismissProgress();

        if (TextUtils.isEmpty(msg)) {
            msg = getString(R.string.xiuxing_mine_social_account_wechat_bind_fail_3);
        }
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Works on the session's current UserInfo rather than the activity's userInfo field, and does
     * not redraw the views itself.
     */
    private void saveWechatName(String nickName) {
        dismissProgress();

        UserInfo userInfo = sessionManager.getUserInfo();
        WechatInfo wechatInfo = userInfo.getWechatInfo();
        wechatInfo.setWechatName(nickName);
        userInfo.setWechatInfo(wechatInfo);
        sessionManager.saveUserInfo(userInfo);
    }

    /**
     * Result handler shared by nickname and gender updates. Success goes through
     * saveUserInfoIfNeeded so that onDestroy will persist the change; failure is only logged with
     * its code.
     */
    class UpdateCallback implements SelectionListener<BaseEntity> {

        @Override
        public void onItemSelected(BaseEntity item) {
            Logger.d("---->更新成功：");
            saveUserInfoIfNeeded();
        }

        @Override
        public void onItemChanged(int errorCode) {
            Logger.d("---->更新失败：：" + errorCode);
        }
    }

    public AppContext getAppContext() {
        return (AppContext) getApplication();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the chooser first, if one was created, before the checks below.
        if (avatarPicker != null) {
            avatarPicker.onActivityResult(requestCode, resultCode, data);
        }
        // A preview confirmed in the album comes back as 1124 with its ImageItems; the first is the avatar.
        if (resultCode == 1124 && data != null) {
            List<ImageItem> photos = (List<ImageItem>) data.getSerializableExtra("params_photo_list");
            if (photos != null && !photos.isEmpty()) deliverImage(photos.get(0).imagePath);
        }

        // 101 is the request code used by startEditNickname. On RESULT_OK the edited text is shown
        // at once and then sent to the server if it changed.
        switch (requestCode) {
            case 101:
                if (resultCode == RESULT_OK) {
                    String name = data.getStringExtra("text");
                    nameText.setText(name);
                    updateNickname(name);
                }
                break;
        }

    }

    @Override
    public void deliverImages(List<String> imagePaths) {
        // Only the first path becomes the avatar; a null or empty list is ignored.
        if (imagePaths != null && !imagePaths.isEmpty()) deliverImage(imagePaths.get(0));
    }

    @Override
    public void deliverImage(final String path) {
        final File avatarFile = new File(path);
        // A path that does not name an existing file is dropped quietly, before any dialog
        // appears.
        if (!avatarFile.exists()) {
            return;
        }

        // Passing true for cancelable lets the user close the dialog with back; the upload
        // callback still runs and dismisses it.
        final ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.xiuxing_uploading_avator), false, true);

        getAppContext().updateAvatar(avatarFile, new SelectionListener<Avator>() {
            @Override
            public void onItemSelected(Avator avator) {
                // Upload avatar to server successfully

                userInfo.setAvatar(avator);

                // userInfo is updated even while the screen is closing, but the dialog, toast and
                // preview are touched only when it is not finishing. The preview is decoded from
                // the local file, not downloaded.
                if (!isFinishing()) {
                    dialog.dismiss();
                    Navigator.showToast(getActivity(), R.string.xiuxing_uploaded_avator);
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    avatarImage.setImageBitmap(bitmap);
                }
                // Called in both cases, so a successful upload also counts as a saved update for
                // onDestroy.
                saveUserInfoIfNeeded();
            }

            @Override
            public void onItemChanged(int errorCode) {
                dialog.dismiss();
                Logger.d("---->错误代码:" + errorCode);
            }
        });
    }

    private void updateNickname(String name) {
        // No request is sent when the name is empty or equals the current nickname; a null current
        // nickname is compared as the empty string.
        if (NetworkUtil.isEmpty(name)) {
            return;
        }
        String oldNickname = userInfo.getNickName();
        if (oldNickname == null) {
            oldNickname = "";
        }
        if (name.equals(oldNickname)) {
            return;
        }
        // The local object changes before the request, so the screen keeps the new name even if
        // the update fails. Only the nickname argument is filled.
        userInfo.setNickName(name);
        getAppContext().updateUserInfo(name, null, null, null, null, new UpdateCallback());
    }

    private void updateGender(int gender) {
        // Only 0 and 1 are accepted, matching the two cases refreshViews draws; choosing the
        // current value sends nothing.
        if (!(gender == 0 || gender == 1)) {
            return;
        }
        if (gender == userInfo.getSex()) {
            return;
        }
        userInfo.setSex(gender);
        // Redraws before the request so the new gender shows at once; the gender goes to the
        // server as a string in the second argument.
        refreshViews();
        getAppContext().updateUserInfo(null, String.valueOf(gender), null, null, null, new UpdateCallback());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.xiuixng_qiuyuan_back) {
            finish();

        } else if (id == R.id.xiuxing_head_portrait) {
            // The chooser is built once and reused; it reports back through deliverImage or
            // deliverImages.
            if (avatarPicker == null) {
                avatarPicker = new ImageChooser(this);
                avatarPicker.setCallback(this);
            }

            avatarPicker.showChooseDialog(0);


        } else if (id == R.id.xiuxing_name) {
            startEditNickname();


        } else if (id == R.id.xiuxing_gender) {
            showGenderDialog();


        } else if (id == R.id.xiuxing_setting_change_phone) {
            QiYuanActivity.start(getActivity(),
                    "https://m.example/bindphone?type=changebind", false, "",
                    true);
        } else if (id == R.id.xiuxing_mine_social_account) {
            // A bound account opens the unbind dialog, which reports through unbindCallback. An
            // unbound one starts WeChat authorization only if WeChat is installed; otherwise it
            // shows a toast.
            if (userInfo.isBindWeChat()) {
                new WechatUnbindDialog(this, unbindCallback).show();
            } else if (ListViewHelper.isWechatInstalled()) {
                startWechatLogin();
            } else {
                Toast.makeText(getActivity(), R.string.xiuxing_text_wechat_not_install, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Handles the unbind reply: status 1 counts as success, while any other status, an unreadable
     * reply or a network error shows the failure message.
     */
    private HttpCallback<String> unbindCallback = new HttpCallback<String>() {
        @Override
        public void onStart() {

        }

        @Override
        public void onError(HttpError error) {
            showUnbindFailed();
        }

        @Override
        public void onFinish(HttpResult result) {

        }

        @Override
        public void onSuccess(String s) {
            try {
                JSONObject jsonObject = new JSONObject(s);
                int status = jsonObject.optInt("status", -1);
                if (status == 1) {
                    showUnbindSuccess();
                } else {
                    showUnbindFailed();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showUnbindFailed();
            }
        }
    };

    private void showUnbindSuccess() {
        dismissProgress();
        Toast.makeText(this, R.string.xiuxing_mine_social_account_wechat_unbind_success, Toast.LENGTH_SHORT)
                .show();
        // Clears the WeChat data on the session's UserInfo and saves it; the views are not redrawn
        // here.
        UserInfo userInfo = sessionManager.getUserInfo();
        userInfo.clearWechatInfo();
        sessionManager.saveUserInfo(userInfo);
    }

    private void showUnbindFailed() {
        dismissProgress();
        Toast.makeText(this, R.string.xiuxing_mine_social_account_wechat_unbind_fail, Toast.LENGTH_SHORT)
                .show();
    }

    private void startWechatLogin() {
        // The dialog stays up until the bind result, or a failure toast from the login listener,
        // dismisses it.
        showProgress(R.string.xiuxing_dialog_loading);
        if (loginHelper == null) {
            loginHelper = new ThirdPartyLogin();
        }
        loginHelper.loginWithWechat(getActivity(), wechatLoginListener);
    }

    private void dismissProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showGenderDialog() {
        String[] items = getResources().getStringArray(R.array.xiuxing_gender_new);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The current sex preselects its entry, so the array order must match the 0 and 1 codes
        // that updateGender accepts; the chosen index becomes the new gender.
        builder.setTitle(R.string.xiuxing_sex).setSingleChoiceItems(items, userInfo.getSex(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        updateGender(which);
                    }
                });
        builder.show();
    }

    private void startEditNickname() {
        Intent intent = new Intent(this, EditInfoActivity.class);
        intent.putExtra("title", getString(R.string.xiuxing_modify_nickname));
        intent.putExtra("text_singleline", true);
        intent.putExtra("text", userInfo.getNickName());
        intent.putExtra("modify_nickname", true);
        intent.putExtra("confirm_text",
                getString(R.string.xiuxing_confirm_modify));
        intent.putExtra("text_tips",
                getString(R.string.xiuxing_modify_info_nickname_tip));
        // onActivityResult matches request code 101 and reads the "text" extra back.
        startActivityForResult(intent, 101);
    }

    public void refreshViews() {
        // Re-reads userInfo from the session every time, replacing the activity's copy that edits
        // work on.
        userInfo = sessionManager.getUserInfo();
        nameText.setText(userInfo.getNickName());

        RequestOptions options = new RequestOptions().placeholder(R.drawable.xiuxing_default_portrait_big);
        // Glide loads the avatar thumbnail URL, showing the default portrait until it arrives.
        Glide.with(this).load(userInfo.getAvatar().getThumbUrl()).apply(options).into(avatarImage);

        phoneText.setText(userInfo.getPhoneNumber());


        // 0 is drawn as male and any other value as female, each with its icon to the right of the
        // text.
        if (userInfo.getSex() == 0) {
            genderText.setText(R.string.xiuxing_gerder_man);
            Drawable drawable = getResources().getDrawable(R.drawable.xiuxing_male_icon);
            // setCompoundDrawables uses the drawable's bounds exactly as set, so they are fixed at
            // 12dp square first.
            drawable.setBounds(0, 0, AppUtils.dipToPx(this, 12),
                    AppUtils.dipToPx(this, 12));
            genderText.setCompoundDrawables(null, null, drawable, null);

        } else {
            genderText.setText(R.string.xiuxing_gerder_woman);
            Drawable drawable = getResources().getDrawable(R.drawable.xiuxing_female_icon);
            drawable.setBounds(0, 0, AppUtils.dipToPx(this, 12),
                    AppUtils.dipToPx(this, 12));
            genderText.setCompoundDrawables(null, null, drawable, null);
        }


        if (userInfo.isBindWeChat()) {
            String nickName = userInfo.getWeChatName();
            // The WeChat name is placed into a format string resource before it is shown.
            nickName = String.format(getString(R.string.xiuxing_mine_social_account_wechat_name),
                    nickName);
            wechatNameText.setText(nickName);
            wechatStateText.setText(R.string.xiuxing_mine_social_account_wechat_to_unbind);
        } else {
            wechatNameText.setText(R.string.xiuxing_mine_social_account_wechat_unbind);
            wechatStateText.setText(R.string.xiuxing_mine_social_account_wechat_to_binding);
        }

    }

    @Override
    protected void onSetupTopBar(MMCTopBarView topBar) {
        super.onSetupTopBar(topBar);
        // The top bar is hidden; the layout's own back view closes the screen through onClick.
        topBar.setVisibility(View.GONE);
    }

    /**
     * Saves right away only when the screen is already finishing and nothing was saved yet. In
     * every case it sets infoSaved, which makes onDestroy persist userInfo.
     */
    private void saveUserInfoIfNeeded() {
        if (!infoSaved && isFinishing()) {
            sessionManager.saveUserInfo(userInfo);
        }
        infoSaved = true;
    }

    /**
     * The first call builds a non-cancelable dialog; later calls only replace its message, and
     * show is skipped while it is already visible.
     */
    public void showProgress(int dialog_loading) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(getString(dialog_loading));
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }
}
