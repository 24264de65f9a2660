package oms.mmc.xiuxingzhe.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's confirm dialogs: an AlertDialog builder whose buttons report BUTTON_POSITIVE and
 * BUTTON_NEGATIVE to the listener they are given.
 */
public class DialogBuilder extends AlertDialog.Builder {

    public DialogBuilder(Context context) {
        super(context);
    }
}
