// Stand-in for the maker's widget library (oms.mmc.widget): tells that there is no network and
// offers the system's network settings.
package oms.mmc.widget;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import oms.mmc.R;

public class NoNetworkDialog extends Dialog {
    public NoNetworkDialog(final Context context, int theme) {
        super(context, theme);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView message = new TextView(context);
        message.setText(R.string.maker_no_network);
        root.addView(message);
        LinearLayout buttons = new LinearLayout(context);
        Button settings = new Button(context);
        settings.setText(R.string.maker_network_settings);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                try {
                    context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (ActivityNotFoundException e) {
                    // no settings screen on this device
                }
            }
        });
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        buttons.addView(settings);
        buttons.addView(cancel);
        root.addView(buttons);
        setContentView(root);
    }
}
