/*
 * Shows a fixed-size sign-in prompt that closes when the sign-in button, the close control or a
 * cancel broadcast fires. The constructor registers the receiver through BroadcastSender, and
 * onDetachedFromWindow unregisters the same instance, tying the registration to the window's
 * lifetime. The sign-in button opens QianDaoActivity before dismissing.
 */
package oms.mmc.xiuxingzhe.dialog;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.AppUtils;
import oms.mmc.xiuxingzhe.QianDaoActivity;
import oms.mmc.xiuxingzhe.messaging.BroadcastSender;

public class SignInDialog extends Dialog implements View.OnClickListener {
    /**
     * The intent's contents are ignored; any delivery to this receiver dismisses the dialog.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            dismiss();
        }
    };

    public SignInDialog(Context context) {
        super(context);

        View mDialogView = LayoutInflater.from(context).inflate(R.layout.xiuxing_qiuyuan_qiandaodialog_layout, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(mDialogView);
        //设置 Dialog 比例
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window is 300 by 360 dp and centred on screen.
        params.width = AppUtils.dipToPx(context, 300.0F);
        params.height = AppUtils.dipToPx(context, 360.0F);
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        setCancelable(true);
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);

        initViews();
        BroadcastSender.registerCancelQiandaoReceiver(context, receiver);
    }

    private void initViews() {
        Button comfirmButton = findViewById(R.id.xiuxing_btn_qiandao);
        comfirmButton.setOnClickListener(this);
        //粗体显示
        comfirmButton.getPaint().setFakeBoldText(true);
        //关闭
        findViewById(R.id.xiuxing_qiandao_dialog_close).setOnClickListener(this);
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    @Override public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passes the same receiver instance that was registered, since a different instance would
        // not match the registration.
        BroadcastSender.unregisterQiandaoReceiver(getContext(), receiver);
    }

    @Override public void onClick(View v) {
        if (v.getId() == R.id.xiuxing_btn_qiandao) {
            Intent intent = new Intent(getContext(), QianDaoActivity.class);
            getContext().startActivity(intent);
        } else if (v.getId() != R.id.xiuxing_qiandao_dialog_close) {
            return;
        }
        dismiss();
    }
}
