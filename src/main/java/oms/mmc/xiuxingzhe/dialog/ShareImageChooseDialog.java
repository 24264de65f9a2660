/*
 * Shows a full-width 230 dp bottom sheet with take-picture, album and cancel buttons. The
 * constructor only sizes the window. Buttons get listeners when setActionListener is called, which
 * routes the first two to the caller's listener and cancel to this dialog.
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

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.AppUtils;

public class ShareImageChooseDialog extends Dialog implements View.OnClickListener {
    private View.OnClickListener actionListener;

    public ShareImageChooseDialog(Context context) {
        super(context);
        View mDialogView = LayoutInflater.from(context).inflate(R.layout.xiuxing_qiuyuan_continue_share_layout, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(mDialogView);
        //设置 Dialog 比例
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = AppUtils.dipToPx(context, 230.0F);
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
        // Zeroed decor padding lets the sheet span edge to edge.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
    }

    private void bindButtons() {
        // These buttons do nothing until setActionListener runs. This dialog does not dismiss
        // itself for them, so the caller's listener decides whether it closes.
        findViewById(R.id.xiuxing_imagechoose_btn_take_picture).setOnClickListener(actionListener);
        findViewById(R.id.xiuxing_imagechoose_btn_album).setOnClickListener(actionListener);
        findViewById(R.id.xiuxing_imagechoose_btn_cancel).setOnClickListener(this);
    }

    /**
     * Can be called again to replace the listener; each call rebinds all three buttons.
     */
    public void setActionListener(View.OnClickListener l) {
        this.actionListener = l;
        bindButtons();
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.xiuxing_imagechoose_btn_cancel) {
            dismiss();
        }
    }
}
