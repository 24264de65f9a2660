/*
 * Supplies MyDate cells to a CoverFlow calendar strip. setDates swaps the list and notifies the
 * view, while getCount and getItem report zero items and null for a null or empty list.
 * getCoverFlowItem inflates a 90 dp layout for the selected date or a 50 dp one otherwise. On
 * every bind it sets the day number and a background chosen from three cases: selected, has a
 * zuochan record, or none.
 */
package oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.ui.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.R;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.bean.MyDate;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.util.CommonUtils;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.widget.coverflow.CoverFlowAdapter;

/**
 * 适配器 用于CoverFlow中的日历列表
 */
public class DateGalleryAdapter extends CoverFlowAdapter {

    List<MyDate> dates;
    private Handler handler;
    private Activity activity;
    private LayoutInflater inflater;

    public DateGalleryAdapter(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        this.inflater = activity.getLayoutInflater();
    }

    @Override
    public View getCoverFlowItem(int i, View view, ViewGroup viewgroup) {
        DateViewHolder holder;
        MyDate dateItem = (MyDate) getItem(i);
        // Layout and size are chosen only when a view is inflated, so a recycled view keeps the
        // size of the item it was first built for, while its text and background are rebound
        // below.
        if (view == null) {
            holder = new DateViewHolder();
            if (dateItem.isSelect) {
                view = inflater.inflate(R.layout.item_date_today, null);
                view.setLayoutParams(new Gallery.LayoutParams(CommonUtils.dpToPx(activity, 90f), CommonUtils.dpToPx(activity, 90f)));
            } else {
                view = inflater.inflate(R.layout.item_date_gv, null);
                view.setLayoutParams(new Gallery.LayoutParams(CommonUtils.dpToPx(activity, 50f), CommonUtils.dpToPx(activity, 50f)));
            }

            holder.dayText = (TextView) view.findViewById(R.id.tv_day);
            holder.bgImage = (ImageView) view.findViewById(R.id.iv_bg);
            view.setTag(holder);
        } else {
            holder = (DateViewHolder) view.getTag();
        }
        holder.dayText.setText(dateItem.day + "");
        // The bound MyDate is attached to the day text so it can be read back from that view.
        holder.dayText.setTag(dateItem);
        if (dateItem.isSelect) {//被选中的
            holder.bgImage.setImageResource(R.drawable.date_today);
        } else {
            if (dateItem.isHaveZuochan) {//该日期下已有坐禅的记录
                holder.bgImage.setImageResource(R.drawable.date_green);
            } else {//该日期下没有坐禅
                holder.bgImage.setImageResource(R.drawable.date_none);
            }
        }
        return view;
    }

    public void setDates(List<MyDate> coulds) {
        // The list is kept by reference, not copied.
        this.dates = coulds;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (CommonUtils.isCollectionEmpty(dates)) {
            return 0;
        }
        return dates.size();
    }

    @Override
    public Object getItem(int i) {
        if (CommonUtils.isCollectionEmpty(dates)) {
            return null;
        }
        return dates.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every position reports id 0, so ids do not tell items apart.
        return 0;
    }

    /**
     * 日历Item的ViewHolder
     */
    class DateViewHolder {
        TextView dayText;
        ImageView bgImage;
    }

}
