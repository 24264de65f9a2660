package oms.mmc.xiuxingzhe;

import android.content.DialogInterface;

import oms.mmc.xiuxingzhe.core.UserManager;

/**
 * The login prompt of the Zen-saying list: login opens the login screen (request 1100).
 */
class LoginDialogListener implements DialogInterface.OnClickListener {
    private final ChanYuActivity activity;

    LoginDialogListener(ChanYuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            UserManager.startLoginForResult(activity, 1100);
        }
        dialog.dismiss();
    }
}
