/*
 * Finds the toggle button and the expandable section inside a row by two view ids, defaulting to
 * R.id.expandable_toggle_button and R.id.expandable, for the abstract base adapter to use.
 */
package oms.mmc.slideexpandable.library;

import android.view.View;
import android.widget.ListAdapter;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;

/**
 * 控制选项卡的展开
 */
public class ToggleExpandAdapter extends AbstractSlideExpandableListAdapter {
    private int toggleButtonId;
    private int expandableId;

    public ToggleExpandAdapter(ListAdapter wrapped) {
        this(wrapped, R.id.expandable_toggle_button, R.id.expandable);
    }

    public ToggleExpandAdapter(ListAdapter wrapped, int toggleButtonId, int expandableId) {
        super(wrapped);
        this.toggleButtonId = toggleButtonId;
        this.expandableId = expandableId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getExpandToggleButton(View parent) {
        // findViewById returns null when the row has no view with this id.
        return parent.findViewById(toggleButtonId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getExpandableView(View parent) {
        return parent.findViewById(expandableId);
    }
}
