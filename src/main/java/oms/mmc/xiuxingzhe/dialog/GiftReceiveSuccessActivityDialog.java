/*
 * An Activity shown as a centred 350 by 380 dp dialog that offers a dedicate action and a close
 * control. Both controls post a "ShieldOrdinaryDialogMessageEvent_" MessageEvent on the default
 * EventBus and then finish. The dedicate action first starts QiYuanActivity from this activity.
 */
package oms.mmc.xiuxingzhe.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.AppUtils;
import oms.mmc.xiuxingzhe.QiYuanActivity;
import oms.mmc.xiuxingzhe.bean.MessageEvent;

public class GiftReceiveSuccessActivityDialog extends Activity implements View.OnClickListener {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested once content
        // exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.xiuxing_dialog_giftreceivesuccess_layout);
        //设置 Dialog 比例
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = AppUtils.dipToPx(this, 350.0F);
        params.height = AppUtils.dipToPx(this, 380.0F);
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);

        initViews();
    }

    private void initViews() {
        Button dedicateBtn = findViewById(R.id.xiuxing_diaog_gongdeng);
        dedicateBtn.setOnClickListener(this);
        //粗体显示
        dedicateBtn.getPaint().setFakeBoldText(true);
        //关闭按钮
        findViewById(R.id.xiuxing_dialog_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.xiuxing_diaog_gongdeng) {
            // The next screen is started before finish, while this activity is still a live
            // context for the launch.
            QiYuanActivity.start(this, "", false, "", true);

            org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent("ShieldOrdinaryDialogMessageEvent_"));
            GiftReceiveSuccessActivityDialog.this.finish();
        } else if (v.getId() == R.id.xiuxing_dialog_close) {
            // Posts the same event as the dedicate path, so subscribers see no difference between
            // the two controls.
            org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent("ShieldOrdinaryDialogMessageEvent_"));
            GiftReceiveSuccessActivityDialog.this.finish();
        }
    }
}
