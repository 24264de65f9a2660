/*
 * Backs a ListView-style list of Android MenuItem objects. Each row shows the item's icon and
 * title, and rows are recycled through a ViewHolder kept in the view's tag, so the child views are
 * looked up only once per inflated row.
 */
package oms.mmc.xiuxingzhe.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;

public class MenuItemAdapter extends BaseAdapter {

    private Context context;
    List<MenuItem> items;

    public MenuItemAdapter(Context context, List<MenuItem> list) {
        this.context = context;
        this.items = list;
        // Precondition: the list is non-null, because its size is read here.
        Log.i("test", "list" + list.size());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the item's order as its id, so two items with the same order share an id.
        return items.get(position).getOrder();
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder = null;
        if (v == null) {
            // Inflates with a null parent, so the layout params of the XML root are not applied.
            v = LayoutInflater.from(context).inflate(R.layout.pop_menu_item, null);
            holder = new ViewHolder();

            holder.iconView = (ImageView) v.findViewById(R.id.menu_item_icon);
            holder.titleView = (TextView) v.findViewById(R.id.menu_item_text);
            v.setTag(holder);
        } else {
            // A recycled row already holds its ViewHolder, so findViewById is skipped.
            holder = (ViewHolder) v.getTag();
        }

        // The icon is set as a background, so it stretches to the view's size.
        holder.iconView.setBackgroundDrawable(items.get(position).getIcon());

        holder.titleView.setText(items.get(position).getTitle());
        return v;
    }

    static class ViewHolder {
        private ImageView iconView;
        private TextView titleView;
    }
}
