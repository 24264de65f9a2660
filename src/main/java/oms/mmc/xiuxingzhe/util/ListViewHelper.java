package oms.mmc.xiuxingzhe.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import oms.mmc.pay.util.PayNetUtil;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.view.RippleView;

/**
 * Small view helpers: ripple rows, list heights inside scroll views, the WeChat install check.
 */
public class ListViewHelper {

    /**
     * Sets the ripple click listener of the RippleView with the given id; other views get a plain
     * click listener that forwards to it.
     */
    public static void setRippleClickListener(Activity activity, int id, final RippleView.OnRippleClickListener listener) {
        View view = activity.findViewById(id);
        if (view == null) {
            return;
        }
        if (view instanceof RippleView) {
            ((RippleView) view).setMyOnClickListener(listener);
        } else {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                }
            });
        }
    }

    /**
     * Gives the list the full height of its rows, so that it shows whole inside a scroll view.
     */
    public static void adjustHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    public static boolean isWechatInstalled() {
        return PayNetUtil.isWechatInstalled(AppContext.getInstance());
    }
}
