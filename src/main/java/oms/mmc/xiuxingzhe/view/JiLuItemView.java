/*
 * Shows one saved record as a list row. Binding a record fills a background picture, the content
 * text, a type icon and name, and a formatted time, and it reveals the delete and share buttons,
 * which start hidden. A delete tap goes through requestDelete, which shows a notice when no
 * network is available and otherwise asks for confirmation; only the confirm button reaches
 * notifyDelete. A share tap goes straight to notifyShare. Both notifications pass the currently
 * bound record to the callback and do nothing if no callback is set.
 */
package oms.mmc.xiuxingzhe.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.NetworkUtil;
import oms.mmc.xiuxingzhe.bean.JiLuVo;
import oms.mmc.xiuxingzhe.widget.CustomDialog;

public class JiLuItemView extends FrameLayout implements View.OnClickListener {
    private SimpleDateFormat dateFormat;
    private Integer[] backgrounds = new Integer[] { R.drawable.xiuxing_usercenter_bg_1,
            R.drawable.xiuxing_usercenter_bg_2, R.drawable.xiuxing_usercenter_bg_3, R.drawable.xiuxing_usercenter_bg_4 };
    private Integer[] typeIcons = new Integer[] { R.drawable.xiuxing_lifo_icon, R.drawable.xiuxing_songke_icon };
    private String[] typeNames;
    private ImageView imageView;
    private ImageView typeImageView;
    private ImageButton deleteButton;
    private ImageButton shareButton;
    private TextView contentText;
    private TextView typeText;
    private TextView timeText;
    private JiLuVo data;
    private OnJiLuCallBack callback;

    public interface OnJiLuCallBack {
        void onDelete(JiLuVo data);
        void onShare(JiLuVo data);
    }

    public JiLuItemView(Context context) {
        super(context);
        typeNames = getResources().getStringArray(R.array.xiuxing_jilu_type_list);
        // The date pattern comes from a string resource and is formatted in the default locale.
        dateFormat = new SimpleDateFormat(context.getString(R.string.xiuxing_jilu_date_format));
        View root = inflate(context, R.layout.xiuxing_jilu_item, this);
        imageView = (ImageView) root.findViewById(R.id.xiuxing_jilu_image);
        typeImageView = (ImageView) root.findViewById(R.id.xiuxing_jilu_type_image);
        deleteButton = (ImageButton) root.findViewById(R.id.xiuxing_jilu_delete);
        shareButton = (ImageButton) root.findViewById(R.id.xiuxing_jilu_share);
        contentText = (TextView) root.findViewById(R.id.xiuxing_jilu_content);
        typeText = (TextView) root.findViewById(R.id.xiuxing_jilu_type_text);
        timeText = (TextView) root.findViewById(R.id.xiuxing_jilu_time);
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        // The buttons and type views stay hidden until setJiLuData binds a record.
        deleteButton.setVisibility(GONE);
        shareButton.setVisibility(GONE);
        typeImageView.setVisibility(INVISIBLE);
        typeText.setVisibility(INVISIBLE);
    }

    private void bindData() {
        deleteButton.setVisibility(VISIBLE);
        shareButton.setVisibility(VISIBLE);
        typeImageView.setVisibility(VISIBLE);
        typeText.setVisibility(VISIBLE);

        // This is the fallback if the stored time cannot be parsed: the current milliseconds are
        // shown, and the background comes from their last digit.
        long time = System.currentTimeMillis();
        int bgIndex = (int) (time % 10) % backgrounds.length;
        try {
            time = Long.parseLong(data.getTime());
            // Background is picked from the last digit of the stored time, so one record always
            // gets the same image; a time ending in 7 gives 7 % 4 = 3.
            bgIndex = (int) (time % 10) % backgrounds.length;
            // The stored value is treated as seconds and scaled to milliseconds for dateFormat, so
            // 1500000000 becomes 1500000000000.
            time *= 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }

        imageView.setBackgroundResource(backgrounds[bgIndex]);
        contentText.setText(data.getContent());
        // getType() indexes both typeIcons, which holds two entries, and typeNames, so it must be
        // 0 or 1 and also within the resource array's length.
        typeImageView.setBackgroundResource(typeIcons[data.getType()]);
        typeText.setText(typeNames[data.getType()]);
        timeText.setText(dateFormat.format(time));
    }

    protected void notifyDelete() {
        if (callback != null) {
            callback.onDelete(data);
        }
    }

    protected void notifyShare() {
        if (callback != null) {
            callback.onShare(data);
        }
    }

    /**
     * The network check runs before the confirmation dialog; without a network only a one-button
     * notice is shown and nothing is reported.
     */
    public void requestDelete(JiLuVo data) {
        if (NetworkUtil.isNetworkAvailable(getContext())) {
            confirmDelete(data);
        } else {
            new CustomDialog.Builder(getContext())
                    .setMessage(R.string.xiuxing_lifo_huixiang_1_content)
                    .setPositiveButton(R.string.xiuxing_dialog_know, null)
                    .show();
        }
    }

    public void confirmDelete(final JiLuVo data) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The same listener serves both buttons, so this check keeps the cancel button
                // from deleting.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // notifyDelete reports the view's bound data field to the callback.
                    notifyDelete();
                }
            }
        };
        new CustomDialog.Builder(getContext())
                .setMessage(R.string.xiuxing_remind_delete_content)
                .setPositiveButton(R.string.xiuxing_confirm, listener)
                .setNegativeButton(R.string.xiuxing_cancel, listener)
                .show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.xiuxing_jilu_delete) {
            // Delete is ignored until a record has been bound; share has no such check and passes
            // whatever data holds, null included.
            if (data != null) {
                requestDelete(data);
            }
        } else if (v.getId() == R.id.xiuxing_jilu_share) {
            notifyShare();
        }
    }

    /**
     * Binding also reveals the hidden buttons; a later call replaces the record that delete and
     * share report.
     */
    public void setJiLuData(JiLuVo data) {
        this.data = data;
        bindData();
    }

    public void setOnJiLuCallBack(OnJiLuCallBack callback) {
        this.callback = callback;
    }
}
