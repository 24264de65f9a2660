/*
 * Shows a fixed-size untitled dialog with a confirm button and a close control. Both controls post
 * an EventBus MessageEvent carrying "OPEN_LIBAO_LAYOUT" and then dismiss; confirm first starts
 * QiYuanActivity. Subscribers get the same event either way, so they cannot tell which control was
 * used.
 */
package oms.mmc.xiuxingzhe.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.AppUtils;
import oms.mmc.xiuxingzhe.QiYuanActivity;
import oms.mmc.xiuxingzhe.bean.MessageEvent;

public class FudaiDialog extends Dialog implements View.OnClickListener {

    public FudaiDialog(Context context) {
        super(context);
        View mDialogView = LayoutInflater.from(context).inflate(R.layout.xiuxing_qiuyuan_fudaidialog_layout, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(mDialogView);
        //设置 Dialog 比例
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window is 300 by 360 dp and centred, and its transparent decor lets the layout's own
        // background shape show.
        params.width = AppUtils.dipToPx(context, 300.0F);
        params.height = AppUtils.dipToPx(context, 360.0F);
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);

        initViews();
    }

    /**
     * Must run after setContentView: before that, findViewById finds nothing and the listener
     * setup would fail.
     */
    private void initViews() {
        Button comfirmButton = findViewById(R.id.xiuxing_btn_fudai_comfirm);
        comfirmButton.setOnClickListener(this);
        //粗体显示
        comfirmButton.getPaint().setFakeBoldText(true);
        //关闭
        findViewById(R.id.xiuxing_qiandao_dialog_close).setOnClickListener(this);
    }

    /**
     * Back only cancels through the superclass, so no event is posted on this path.
     */
    @Override public void onBackPressed() {
        super.onBackPressed();
    }


    @Override public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override public void onClick(View v) {
        if (v.getId() == R.id.xiuxing_btn_fudai_comfirm) {
            QiYuanActivity.start(getContext(), "", false, "",
                    true, true);
            //MessageEvent
            org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent("OPEN_LIBAO_LAYOUT"));
        } else if (v.getId() == R.id.xiuxing_qiandao_dialog_close) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent("OPEN_LIBAO_LAYOUT"));
        } else {
            // Any other view returns early, and the dialog stays open.
            return;
        }
        dismiss();
    }
}
