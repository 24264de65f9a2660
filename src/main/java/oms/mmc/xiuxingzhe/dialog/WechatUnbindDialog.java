/*
 * Confirmation dialog for unlinking a WeChat login from the current user. Its two buttons either
 * start the unbind request or simply close the dialog. The request shows a progress indicator on
 * the hosting activity and sends the user's token through RequestManager. The caller-supplied
 * HttpCallback receives the server's answer, because the dialog closes right after the request is
 * sent.
 */
package oms.mmc.xiuxingzhe.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.mmc.base.http.HttpCallback;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.AppUtils;
import oms.mmc.xiuxingzhe.MineInformationActivity;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.http.RequestManager;

public class WechatUnbindDialog extends Dialog implements View.OnClickListener{
    private MineInformationActivity activity;
    private HttpCallback<String> callback;

    public WechatUnbindDialog(Context context, HttpCallback<String> callback) {
        super(context);
        // The context must be a MineInformationActivity, otherwise this cast throws
        // ClassCastException. The activity is kept so its progress indicator can be shown when
        // unbinding.
        activity = (MineInformationActivity) context;
        this.callback = callback;
        View dialog_layout = LayoutInflater.from(context).inflate(R.layout.xiuxing_dialog_wechat_unbind, null);
        // The no-title feature must be requested before setContentView, or Android throws an
        // exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(dialog_layout);
        // Fixes the window at 350dp wide, with a height that wraps the layout, centred on screen.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = AppUtils.dp2px(context, 350.0F);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
        // Clearing the decor background lets the layout's own background and corners show instead
        // of the default dialog frame.
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        //注册控件事件
        bindClickListeners();
    }

    private void bindClickListeners() {
        findViewById(R.id.xiuxing_dialog_unbind_to_unbing).setOnClickListener(this);    //解绑
        findViewById(R.id.xiuxing_dialog_unbind_to_cancel).setOnClickListener(this);    //取消
    }

    private void unbindWechat(){
        activity.showProgress(R.string.xiuxing_dialog_loading);
        UserManager userManager = UserManager.getInstance();
        // Passes 3 as the auth type to unbind, together with the logged-in user's token. The
        // result arrives only through callback, and getUserInfo() must be non-null here.
        RequestManager.unbindAuth(getContext(), 3, userManager.getUserInfo().getToken(), callback);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.xiuxing_dialog_unbind_to_unbing) {
            // The dialog is dismissed straight after the request is sent, so the activity's
            // progress indicator, not this dialog, is what stays visible while waiting.
            unbindWechat();
            dismiss();
        } else if (id == R.id.xiuxing_dialog_unbind_to_cancel) {
            dismiss();
        }
    }
}
