/*
 * Adapts a list of drawable ids to an AdapterView, with one ImageView per id and recycled views
 * reused.
 */
package oms.mmc.xiuxingzhe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * Grid of badge icons: each item is a drawable id, shown in the given layout, whose root is an
 * ImageView.
 */
public class BadgeImageAdapter extends BaseAdapter {

    private int layoutResId;
    private LayoutInflater inflater;
    private List<Integer> icons;

    public BadgeImageAdapter(int layoutResId, Context context, List<Integer> icons) {
        this.layoutResId = layoutResId;
        this.inflater = LayoutInflater.from(context);
        this.icons = icons;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no items instead of failing.
        return icons == null ? 0 : icons.size();
    }

    @Override
    public Object getItem(int position) {
        return icons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only new rows are inflated. A recycled row gets its icon set again just below, so it
        // never keeps the badge of its previous position.
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);
        }
        ((ImageView) convertView).setImageResource(icons.get(position));
        return convertView;
    }
}
