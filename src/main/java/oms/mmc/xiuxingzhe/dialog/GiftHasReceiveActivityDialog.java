/*
 * An Activity dressed as a centred 250 by 280 dp dialog with one button. Pressing the button posts
 * a MessageEvent named "ShieldOrdinaryDialogMessageEvent_" on the default EventBus and finishes
 * the activity.
 */
package oms.mmc.xiuxingzhe.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.AppUtils;
import oms.mmc.xiuxingzhe.bean.MessageEvent;

public class GiftHasReceiveActivityDialog extends Activity implements View.OnClickListener {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_gifthasreceiveactivitydialog);
        //设置 Dialog 比例
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = AppUtils.dipToPx(this, 250.0F);
        params.height = AppUtils.dipToPx(this, 280.0F);
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        // The transparent decor removes the default window background, so only the layout's own
        // drawing shows.
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);

        initViews();
    }

    private void initViews() {
        findViewById(R.id.xiuxing_gift_has_recei_dialog_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Leaving through back finishes via the default handler and posts no event.
        if (v.getId() == R.id.xiuxing_gift_has_recei_dialog_btn) {
            MessageEvent event = new MessageEvent("ShieldOrdinaryDialogMessageEvent_");
            org.greenrobot.eventbus.EventBus.getDefault().post(event);
            GiftHasReceiveActivityDialog.this.finish();
        }
    }
}
