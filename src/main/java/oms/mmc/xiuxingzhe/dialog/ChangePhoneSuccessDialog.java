/*
 * Shows a small untitled confirmation dialog that closes itself and then its host. The constructor
 * inflates the layout, sizes the window to a fixed square, and schedules a two-second task on the
 * content view. That task dismisses the dialog and then finishes the context if it is an Activity.
 */
package oms.mmc.xiuxingzhe.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.AppUtils;

public class ChangePhoneSuccessDialog extends Dialog implements View.OnClickListener{
    public ChangePhoneSuccessDialog(final Context context) {
        super(context);
        View mDialogView = LayoutInflater.from(context).inflate(R.layout.xiuxing_changephonesuccessdialog_layout, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(mDialogView);
        //设置 Dialog 比例
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Both sides are 130 dp, converted to pixels for the current screen density, so the window
        // stays square on every device.
        params.width = AppUtils.dipToPx(context, 130.0F);
        params.height = AppUtils.dipToPx(context, 130.0F);
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);

        init();
        // close the dialog and its host activity after two seconds
        mDialogView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ChangePhoneSuccessDialog.this.dismiss();
                // Any other kind of context has no screen to finish, so in that case only the
                // dialog goes away.
                if (context instanceof Activity) {
                    ((Activity)context).finish();
                }
            }
        }, 2000);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void init() {

    }
    @Override public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    @Override
    public void onClick(View view) {
    }
}
