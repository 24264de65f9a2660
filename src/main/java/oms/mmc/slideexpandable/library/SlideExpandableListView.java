/*
 * A ListView that wraps every adapter set on it in a ToggleExpandAdapter and passes instance-state
 * saving and restoring through that adapter.
 */
package oms.mmc.slideexpandable.library;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that wraps ListAdatper with ToggleExpandAdapter
 *
 */
class SlideExpandableListView extends ListView {

    private ToggleExpandAdapter toggleExpandAdapter;

    public SlideExpandableListView(Context context) {
        super(context);
    }

    public SlideExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideExpandableListView(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Any other state is handed straight to ListView.
        if (!(state instanceof AbstractSlideExpandableListAdapter.SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        AbstractSlideExpandableListAdapter.SavedState ss = (AbstractSlideExpandableListAdapter.SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        // Requires setAdapter to have run first, since toggleExpandAdapter is created there.
        toggleExpandAdapter.onRestoreInstanceState(ss);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // The adapter wraps ListView's own state, and onRestoreInstanceState later unpacks it
        // again.
        return toggleExpandAdapter.onSaveInstanceState(superState);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        toggleExpandAdapter = new ToggleExpandAdapter(adapter);
        super.setAdapter(toggleExpandAdapter);
    }
}
