/*
 * Shows scene entries as tappable tiles, each with a name and an icon loaded by Glide. A tap
 * records an analytics event and then opens a screen picked by the scene's type. Type 1 opens
 * ServiceCategoryActivity with the scene id, type 2 opens QiYuanActivity with the scene's links,
 * and type 3 opens QianDaoActivity. Any other type only records the event. One shared touch
 * listener darkens a tile while it is pressed.
 */
package oms.mmc.xiuxingzhe.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.QiYuanActivity;
import oms.mmc.xiuxingzhe.QianDaoActivity;
import oms.mmc.xiuxingzhe.ServiceCategoryActivity;
import oms.mmc.xiuxingzhe.bean.ScenceData;

public class SceneAdapter extends BaseListAdapter {
    private Context context;
    private RecyclerView recyclerView;
    boolean selected = false;

    public SceneAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
    }


    @Override
    protected boolean usesItemNotify() {
        return false;
    }

    public BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.xiuxing_qiuyuan_main_fuwu_item, parent, false);
        return new BaseViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public void bindItem(BaseViewHolder holder, int position) {
        // The raw base type makes this cast necessary; every item must be a ScenceData.
        final ScenceData scene = (ScenceData) getItem(position);
        TextView scenceNameTv = (TextView) holder.findView(R.id.xiuxing_qiuyuan_wufu_item_tv);
        scenceNameTv.setText(scene.getName());
        // The touch listener runs before click handling and does not consume the event, so the
        // click below still fires.
        holder.findView(R.id.xiuxing_qiuyuan_wufu_item).setOnTouchListener(touchListener);
        holder.findView(R.id.xiuxing_qiuyuan_wufu_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MobclickAgent.onEvent(context, "qiuyuanzhuye_changjing", scene.getName()); //事件通计
                if (scene.getType() == 1) {
                    Intent intent = new Intent(context, ServiceCategoryActivity.class);
                    // The scene id travels to the category screen as an Intent extra under the key
                    // SCENCE_ID.
                    intent.putExtra("SCENCE_ID", scene.getId());
                    context.startActivity(intent);
                } else if (scene.getType() == 2) {
                    // Type 2 hands the scene's links to QiYuanActivity.start instead of building
                    // an Intent here.
                    QiYuanActivity.start(context, scene.getLinks());
                } else if (scene.getType() == 3) {
                    Intent qianDaoIntent = new Intent(context, QianDaoActivity.class);
                    context.startActivity(qianDaoIntent);
                }
            }
        });
        // Loading into a recycled holder's image view replaces any earlier Glide request on that
        // view.
        Glide.with(context)
                .load(scene.getIconUrl())
                .into((ImageView) holder.findView(R.id.xiuxing_qiuyuan_wufu_item_pic));
    }

    /**
     * A single public instance shared by every tile, which works because it only changes the view
     * it receives.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Black at alpha 0x40, about 25% opacity, shown while the finger is down.
                v.setBackgroundColor(0x40000000);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // CANCEL also clears the tint, so a press that slides off the tile or is taken by
                // scrolling does not leave it dark.
                v.setBackgroundColor(Color.TRANSPARENT);
            }
            // Returning false leaves the event unconsumed, so click detection still runs.
            return false;
        }
    };


}
