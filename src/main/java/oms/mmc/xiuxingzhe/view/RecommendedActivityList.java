/*
 * Renders a JSON list of recommended activities as stacked rows inside this vertical layout.
 * setData parses the string with Gson and inflates one row per entry. Each row gets its image,
 * temple and activity name, a state label with its own background, and a formatted buy count. The
 * image loads asynchronously, and the row's height is set only once the bitmap arrives. A tap on a
 * row logs an analytics event with the activity name, then opens QiYuanActivity with the entry's
 * link.
 */
package oms.mmc.xiuxingzhe.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.AppUtils;
import oms.mmc.util.ImageLoader;
import oms.mmc.xiuxingzhe.QiYuanActivity;
import oms.mmc.xiuxingzhe.bean.RecommendedActivityData;
import oms.mmc.xiuxingzhe.util.BitmapScaleUtil;

public class RecommendedActivityList extends LinearLayout {
    private List<RecommendedActivityData> activityList;
    /**
     * Kept from construction; the string, array and image lookups below all resolve through it.
     */
    private Context hostContext;
    private LinearLayout bgLayout;

    public RecommendedActivityList(Context context) {
        super(context);
        init(context);
    }

    public RecommendedActivityList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecommendedActivityList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Counts above 99999 become a fixed capped label, and smaller ones are shown as digits. For
     * example, 5320 gives "5320" and 100000 gives the label. Either result is then put into the
     * buy-number format resource.
     */
    private String formatBuyNumber(int number) {
        String formatString;
        if (number > 99999) {
            formatString = "10万+";
        } else {
            formatString = String.valueOf(number);
        }

        return String.format(hostContext.getString(R.string.xiuxing_qiuyuan_main_activity_buy_number), formatString);
    }

    private void init(Context context) {
        this.hostContext = context;
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Only states 0, 1 and 2 index the string array, so state 2 reads its third entry. Any other
     * value returns an empty string instead of indexing out of the array.
     */
    private String getStateName(int state) {
        if (state < 0 || state > 2) {
            return "";
        }

        String[] nameList = hostContext.getResources().getStringArray(R.array.xiuxing_qiuyuan_main_activity_state);
        return nameList[state];
    }

    /**
     * State 2 gets the ended background; every other value, even one getStateName rejects, keeps
     * the normal one.
     */
    private int getButtonBackground(int state) {
        int buttonBackground = R.drawable.xiuxing_qiuyuan_btn_bg_n;

        if (state == 2) {
            buttonBackground = R.drawable.xiuxing_qiuyuan_btn_bg_jieshu;
        }

        return buttonBackground;
    }

    /**
     * The row height stays unknown until the bitmap arrives. It is then derived from the bitmap
     * and a horizontal margin of 18 dp on each side (36 dp total), so the picture fills the width
     * at its scaled height. A null bitmap leaves the view untouched.
     */
    public void loadImageInto(final ShapeImageView imageView, String URL,
                              final int runStatus) {
        ImageLoader.getInstance().load(hostContext, URL, new ImageLoader.ImageLoadCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Bitmap bitmap) {

                if (bitmap == null) {
                    return;
                }
                int margin = AppUtils.dipToPx(hostContext, 18.0F) * 2;
                int height = BitmapScaleUtil.getScaledHeight(hostContext, bitmap, margin);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                imageView.setLayoutParams(layoutParams);
                imageView.setImageBitmap(bitmap);
                // Matches getButtonBackground: only state 2 also marks the picture as ended.
                if (runStatus == 2) {
                    imageView.markEnded();
                }
            }
        });
    }

    public void setBg(LinearLayout bgLayout) {
        this.bgLayout = bgLayout;
    }

    /**
     * An empty JSON array returns before any row is built. Rows are appended and existing children
     * are never removed, so each call adds to what is already shown.
     */
    public void setData(String datas) {
        Gson gson = new Gson();
        activityList = gson.fromJson(datas, new TypeToken<List<RecommendedActivityData>>() {
        }.getType());

        if (activityList.size() == 0) {
            return;
        }

        for (final RecommendedActivityData item : activityList) {
            View itemView = LayoutInflater.from(hostContext).inflate(R.layout.xiuxing_qiuyuan_recommendedactivitylist_item, this, false);
            // Width fills this layout and height wraps the row; the image height is fixed later in
            // loadImageInto.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ShapeImageView imageView = (ShapeImageView) itemView.findViewById(R.id.recommendedactivity_item_pic);
            loadImageInto(imageView, item.getImage(), item.getRun_status());
            TextView temple_name = (TextView) itemView.findViewById(R.id.xiuxing_qiuayun_tuijian_huodong_temple_name);
            temple_name.setText(item.getTemple_name());

            TextView tuijian_item_name = (TextView) itemView.findViewById(R.id.xiuxing_qiuayun_tuijian_activity_name);
            tuijian_item_name.setText(item.getName());

            TextView tuijian_item_state = (TextView) itemView.findViewById(R.id.xiuxing_qiuayun_tuijian_activity_state);
            tuijian_item_state.setText(getStateName(item.getRun_status()));
            tuijian_item_state.setBackgroundResource(getButtonBackground(item.getRun_status()));

            TextView tuijian_item_buy_number = (TextView) itemView.findViewById(R.id.xiuxing_qiuayun_tuijian_activity_buy_number);
            tuijian_item_buy_number.setText(formatBuyNumber(item.getBuy_number()));

            itemView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Logs the tap with the activity name before navigating, so the event is
                    // recorded even if the screen changes.
                    MobclickAgent.onEvent(hostContext, "qiuyuan_tuijian", item.getName());
                    QiYuanActivity.start(hostContext, item.get_link());
                }
            });
            addView(itemView, layoutParams);
        }
    }
}
