package oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.widget.coverflow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * getView is final, so every item is wrapped in a FancyCoverFlowItemWrapper. Subclasses supply
 * only the inner view.
 */
public abstract class CoverFlowAdapter extends BaseAdapter {

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The parent must be a FancyCoverFlowBackup, or the cast throws ClassCastException.
        FancyCoverFlowBackup fcf = (FancyCoverFlowBackup) parent;

        FancyCoverFlowItemWrapper layout;
        View coverFlowItem = null;

        /*
         * If we dont have a recycled view we create our layout and set the
         * coverFlowItem from the extending class to it.
         */
        if (convertView != null) {
            layout = (FancyCoverFlowItemWrapper) convertView;

            // The recycled inner view is detached from its old wrapper and offered to the subclass
            // as its convertView.
            coverFlowItem = layout.getChildAt(0);
            layout.removeAllViews();
        } else {
            layout = new FancyCoverFlowItemWrapper(parent.getContext());
        }

        coverFlowItem = getCoverFlowItem(position, coverFlowItem, parent);

        if (coverFlowItem == null)
            throw new NullPointerException(
                    "getCoverFlowItem() was expected to return a view, " + "but null was returned.");

        layout.addView(coverFlowItem);
        // The wrapper takes the item's own layout params, so subclasses set the params the gallery
        // should use.
        layout.setLayoutParams(coverFlowItem.getLayoutParams());

        return layout;
    }

    public abstract View getCoverFlowItem(int position, View convertView, ViewGroup viewGroup);
}
