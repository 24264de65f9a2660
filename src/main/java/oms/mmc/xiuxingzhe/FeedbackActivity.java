/*
 * Collects a feedback message with an optional phone number and email, checks them, and sends them
 * with the user id, channel, device, system and version details. Submitting validates the fields,
 * starts the request and shows a blocking progress dialog. The shared responseCallback closes that
 * dialog, and on success it swaps the form for a success panel. The success panel's button and the
 * back arrow close the page.
 */
package oms.mmc.xiuxingzhe;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import oms.mmc.config.ChannelInfo;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.AppVersion;
import oms.mmc.util.NetworkUtil;
import callback.TextCounterWatcher;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.http.ApiService;
import oms.mmc.xiuxingzhe.http.BaseData;
import oms.mmc.xiuxingzhe.http.ResultCallback;

/**
 * 类描述：用户意见反馈页
 */
public class FeedbackActivity extends BaseXXZMMCActivity implements View.OnClickListener {

    private ImageView backButton;//返回键
    private ProgressDialog progressDialog;//等待框
    private EditText contentEdit, phoneEdit, emailEdit;
    private View scrollView, successLayout;

    public void initViews() {
        contentEdit = (EditText) findViewById(R.id.xiuxing_feedback_content);
        phoneEdit = (EditText) findViewById(R.id.xiuxing_feedback_phone);
        emailEdit = (EditText) findViewById(R.id.xiuxing_feedback_email);
        scrollView = findViewById(R.id.xiuxing_feedback_scrollview);
        successLayout = findViewById(R.id.xiuxing_feedbacksuccess_layout);
        TextView remainTV = (TextView) findViewById(R.id.xiuxing_feedback_information_display_remaining_words);
        findViewById(R.id.xiuxing_feedback_btn_submit).setOnClickListener(this);
        findViewById(R.id.xiuxing_feedback_btn_success).setOnClickListener(this);
        // The watcher gets the remaining-words label so it can update that label as the content
        // changes.
        contentEdit.addTextChangedListener(new TextCounterWatcher(remainTV, this));
        backButton = (ImageView) findViewById(R.id.xiuixng_qiuyuan_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 信息提交
     *
     * @param content 内容
     * @param phone   手机号
     * @param email   邮箱
     */
    public void submitFeedback(String content, String phone, String email) {
        // 用户意见反馈
        ApiService.feedback(UserManager.getInstance().getUserId(), content, phone, email, ChannelInfo.getChannel(this), NetworkUtil.getDeviceInfo(this), NetworkUtil.getSystemInfo(), String.valueOf(AppVersion.getVersionCode(this)), responseCallback);
        progressDialog = ProgressDialog.show(this, getString(R.string.uploading), getString(R.string.wait), true);
    }

    /**
     * Checks run in a fixed order and the first failure wins. Empty content, then a bad phone,
     * then a bad email, then no network. For example, empty content with an invalid phone shows
     * only the empty-content tip. Phone and email are optional: each is checked only when it is
     * non-empty after trimming. The content is not trimmed, so text of only spaces passes the
     * empty check.
     */
    public void validateAndSubmit() {
        int errorMessageRes = -1;
        String content = contentEdit.getText().toString();
        String phone = phoneEdit.getText().toString().trim();
        String email = emailEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) errorMessageRes = R.string.xiuxing_feedback_empty_tip;
        else if (!TextUtils.isEmpty(phone) && !NetworkUtil.isPhoneNumber(phone))
            errorMessageRes = R.string.xiuxing_telephone_error;
        else if (!TextUtils.isEmpty(email) && !NetworkUtil.isEmail(email))
            errorMessageRes = R.string.xiuxing_email_error;
        else if (NetworkUtil.isNetworkAvailable(this)) { // 只有网络连接正常时才执行下面的语句
            submitFeedback(content, phone, email);
            return;
        } else errorMessageRes = R.string.net_error_title;

        Navigator.showToast(this, getString(errorMessageRes));
    }

    /**
     * Status 1 means success. Status 0 means upload failure. Any other status is reported as
     * duplicate content. The success branch still switches panels when no dialog exists, but the
     * other two branches return without a toast in that case.
     */
    public ResultCallback<BaseData> responseCallback = new ResultCallback<BaseData>() {

        @Override
        public void onResult(BaseData result) { // 意见反馈的结果回调
            if (result.getStatus() == 1) {
                if (progressDialog != null) progressDialog.dismiss();
                // Hiding the scroll view removes the whole input form, and the success layout
                // takes its place.
                scrollView.setVisibility(View.GONE);
                successLayout.setVisibility(View.VISIBLE);
            } else if (result.getStatus() == 0) {
                if (progressDialog == null) return;
                progressDialog.dismiss();
                Navigator.showToast(FeedbackActivity.this, getString(R.string.xiuxing_upload_failure));
            } else {
                if (progressDialog == null) return;
                progressDialog.dismiss();
                Navigator.showToast(FeedbackActivity.this, "你上传了重复的内容，请重新输入");
            }
        }

    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.xiuxing_feedback_btn_submit) {
            validateAndSubmit();
        } else if (id == R.id.xiuxing_feedback_btn_success) {
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xiuxing_feedback_activity);
        setShowTopBar(false);
        initViews();
    }


    /**
     * While the dialog is up, back only dismisses it and leaves the page open. Otherwise back
     * finishes the page. Every key returns false, and super is not called.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            } else {
                this.finish();
            }
        }
        return false;
    }


}
