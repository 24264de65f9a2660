/*
 * Shows a scene as a header with title and description, followed by a list of commodity rows. init
 * inflates the header and keeps its title, content and list container. setData fills the header
 * and records the scene's action name. It then appends one inflated row per commodity into the
 * list container, each with an asynchronously loaded image, a participation-count text, a button
 * label and a click that opens QiYuanActivity with the item's link. The shared touchListener
 * darkens a row's background while it is held.
 */
package oms.mmc.xiuxingzhe.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.AppUtils;
import oms.mmc.util.ImageLoader;
import oms.mmc.xiuxingzhe.QiYuanActivity;
import oms.mmc.xiuxingzhe.bean.CommodityData;
import oms.mmc.xiuxingzhe.bean.ScenceDetailData;

public class ScenceDetailItemView extends LinearLayout {
    private Context context;
    private TextView titleView;
    private TextView contentView;
    private String actionName;
    private LinearLayout listLayout;

    public ScenceDetailItemView(Context context) {
        super(context);
        init(context);
    }

    public ScenceDetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScenceDetailItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Picks the action word in order: the commodity's own config_action_name, then the scene-level
     * actionName, then a fixed default. For example, an empty config name with actionName "X"
     * yields "X". setData must assign actionName before rows are built.
     */
    private String buildNumberText(CommodityData data) {
        String default_action_name;
        default_action_name = actionName;

        if (!TextUtils.isEmpty(data.getConfig_action_name())) {
            default_action_name = data.getConfig_action_name();
        }


        if (TextUtils.isEmpty(default_action_name)) {
            default_action_name = "参与";
        }

        // The format receives the buy count first and the chosen action word second.
        return String.format(context.getString(R.string.xiuxing_qiuyuan_scence_detail_number), data.getBuy_number(), default_action_name);
    }

    private void init(Context context) {
        this.context = context;
        View v = LayoutInflater.from(context).inflate(R.layout.xiuixng_qiuyuan_scence_detail_item, this, false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(v, layoutParams);

        titleView = (TextView) v.findViewById(R.id.xiuxing_qiuyuan_scence_detail_title);
        contentView = (TextView) v.findViewById(R.id.xiuxing_qiuyuan_scence_detail_content);
        listLayout = (LinearLayout) v.findViewById(R.id.xiuxing_qiuyuan_scence_detail_layout);
    }

    /**
     * Fills the view only when a non-null bitmap arrives; there is no placeholder or failure
     * handling.
     */
    public void loadImage(final ImageView imageView, String URL) {
        ImageLoader.getInstance().load(context, URL, new ImageLoader.ImageLoadCallback() {


            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Bitmap bitmap) {

                if (bitmap == null) {
                    return;
                } else {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }


    /**
     * Shared by all rows. ACTION_DOWN sets a translucent black overlay, and up or cancel clears
     * it. Returning false lets the event continue to the view's own handling.
     */
    public OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundColor(0x40000000);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setBackgroundColor(0x00000000);
            }
            return false;
        }
    };

    public void setData(ScenceDetailData scenceDetailData) {
        titleView.setText(scenceDetailData.getName());
        contentView.setText(scenceDetailData.getDescription());
        // Stored before the loop because buildNumberText reads it as the fallback action word.
        actionName = scenceDetailData.getAction_name();
        // Rows are appended to listLayout without clearing it, so each call adds to what is
        // already shown.
        for (final CommodityData item : scenceDetailData.getCommodityDatas()) {
            View v = LayoutInflater.from(context).inflate(R.layout.xiuxing_qiuyuan_scence_detail_item, this, false);
            LinearLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A 15 dp bottom margin separates consecutive rows.
            layoutParams.setMargins(0, 0, 0, AppUtils.dipToPx(context, 15.0F));
            ImageView imageView = (ImageView) v.findViewById(R.id.xiuxing_qiuyuan_scence_detail_img);
            // These locals shadow the header fields and refer to the row's own views.
            TextView titleView = (TextView) v.findViewById(R.id.xiuxing_qiuyuan_scence_detail_title);
            TextView contentView = (TextView) v.findViewById(R.id.xiuxing_qiuyuan_scence_detail_content);
            TextView detailNumber = (TextView) v.findViewById(R.id.xiuxing_qiuyuan_scence_detail_number);
            TextView buyButton = (TextView) v.findViewById(R.id.xiuxing_qiuyuan_scence_detail_btn);

            loadImage(imageView, item.getImage());
            titleView.setText(item.getName());
            contentView.setText(item.getBrief_content());
            detailNumber.setText(buildNumberText(item));
            buyButton.setText(item.getButton_name());
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    QiYuanActivity.start(context, item.get_link());
                }
            });
            RelativeLayout relativeLayout = (RelativeLayout) v.findViewById(R.id.xiuxing_changjing_item_bg);
            relativeLayout.setOnTouchListener(touchListener);
            listLayout.addView(v, layoutParams);
        }
    }
}
