/*
 * Presents a full-width bottom sheet with two share targets and hands the choice back to the
 * QianDaoActivity given to the constructor. A click calls saveBitmap with true for the timeline
 * button or false for the friend button, then dismisses. A shared touch listener tints each button
 * while it is pressed.
 */
package oms.mmc.xiuxingzhe.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.AppUtils;
import oms.mmc.xiuxingzhe.QianDaoActivity;

public class ShareChoiceDialog extends Dialog implements View.OnClickListener {

    private QianDaoActivity activity;

    public ShareChoiceDialog(Context context, QianDaoActivity activity) {
        super(context);
        this.activity = activity;
        View mDialogView = LayoutInflater.from(context).inflate(R.layout.xiuxing_qiuyuan_share_choice_layout, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(mDialogView);
        //设置 Dialog 比例
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // A MATCH_PARENT width plus zeroed decor padding lets the 156 dp sheet reach both screen
        // edges and sit flush at the bottom.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = AppUtils.dipToPx(context, 156.0F);
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
        Window window = getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
        }
        setCancelable(true);
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);

        initViews();
    }

    private void initViews() {
        findViewById(R.id.xiuxing_qiandao_btn_share_wx_timeline).setOnClickListener(this);
        findViewById(R.id.xiuxing_qiandao_btn_share_wx_friend).setOnClickListener(this);

        // touchListener is a field initializer, so it is already assigned when the constructor
        // calls initViews.
        findViewById(R.id.xiuxing_qiandao_btn_share_wx_timeline).setOnTouchListener(touchListener);
        findViewById(R.id.xiuxing_qiandao_btn_share_wx_friend).setOnTouchListener(touchListener);
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.xiuxing_qiandao_btn_share_wx_timeline) {
            activity.saveBitmap(true);
        } else if (v.getId() == R.id.xiuxing_qiandao_btn_share_wx_friend) {
            activity.saveBitmap(false);
        } else {
            // Other views leave the sheet open.
            return;
        }
        dismiss();
    }

    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override public boolean onTouch(View v, MotionEvent event) {
            // Translucent black with alpha 0x40, about 25 percent, marks the press. Returning
            // false lets normal click handling still run.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundColor(0x40000000);
                return false;
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setBackgroundColor(Color.TRANSPARENT);
                return false;
            }
            return false;
        }
    };
}
