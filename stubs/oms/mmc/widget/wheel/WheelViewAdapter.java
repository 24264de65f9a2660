// Stand-in for the maker's widget library (oms.mmc.widget.wheel): what a WheelView shows.
package oms.mmc.widget.wheel;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    int getItemsCount();

    /** The view of item index, reusing convertView when given. */
    View getItem(int index, View convertView, ViewGroup parent);
}
