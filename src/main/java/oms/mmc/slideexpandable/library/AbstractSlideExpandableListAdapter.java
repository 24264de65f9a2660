/*
 * Wraps a ListAdapter and adds one expandable panel per row, opened and closed by a toggle button
 * with a 300 ms ExpandCollapseAnimation. Open state is kept per position in openItems rather than
 * in the recycled views, so getView re-applies it each time a row view is bound. lastOpenPosition
 * and lastOpen track the open row, so opening another row can collapse it. Subclasses supply the
 * button and panel lookups, and the host calls onSaveInstanceState and onRestoreInstanceState to
 * keep the open rows across recreation.
 */
package oms.mmc.slideexpandable.library;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.BitSet;

/**
 * 可展开列表的 adapter：点击列表项中的展开按钮时，以动画展开或收起该项的可展开视图，
 * 同一时间只展开一项。可展开视图须放在 LinearLayout 中。
 */
public abstract class AbstractSlideExpandableListAdapter extends ActionClickAdapter {
    private static final int EXPAND = 0;
    private static final int COLLAPSE = 1;

    /**
     * Bit n set means row n's panel should be shown; it is keyed by position because row views are
     * reused.
     */
    private BitSet openItems = new BitSet();
    /**
     * Position of the row that is currently open, or -1 when no row is open.
     */
    private int lastOpenPosition = -1;
    /**
     * The panel view now showing lastOpenPosition, or null when that row is off screen or its view
     * has been reused.
     */
    private View lastOpen;

    public AbstractSlideExpandableListAdapter(ListAdapter wrapped) {
        super(wrapped);
    }

    /** 列表项中的展开按钮 */
    public abstract View getExpandToggleButton(View parent);

    /** 列表项中的可展开视图 */
    public abstract View getExpandableView(View parent);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The wrapped adapter builds or rebinds the row first, and a row missing either view is
        // returned unchanged.
        View view = wrapped.getView(position, convertView, parent);
        View button = getExpandToggleButton(view);
        View target = getExpandableView(view);
        if (button != null && target != null) {
            enableFor(button, target, position);
        }
        return view;
    }

    private void enableFor(View button, final View target, final int position) {
        // Example: row 3 is open, and its view scrolls off and is reused for row 12. lastOpen is
        // dropped, so opening another row will not collapse what is now row 12's panel.
        if (target == lastOpen && position != lastOpenPosition) {
            lastOpen = null; // 视图已被复用到别的位置
        }
        if (position == lastOpenPosition) {
            // Rebinding the open row's position points lastOpen at the new view.
            lastOpen = target;
        }
        // Cancels any animation left on a recycled view and resets its bottom margin, so the GONE
        // or VISIBLE state set below is what shows.
        target.clearAnimation();
        // The cast throws ClassCastException unless the panel's layout params are LinearLayout
        // ones.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) target.getLayoutParams();
        params.bottomMargin = 0;
        target.setVisibility(openItems.get(position) ? View.VISIBLE : View.GONE);

        // A new listener is set on every bind, capturing this row's position and panel, so a
        // reused button never acts for its old row.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                target.clearAnimation();
                // The panel's current visibility, not openItems, decides whether a click collapses
                // or expands.
                if (target.getVisibility() == View.VISIBLE) {
                    openItems.clear(position);
                    if (lastOpenPosition == position) {
                        lastOpenPosition = -1;
                        lastOpen = null;
                    }
                    animate(target, COLLAPSE);
                } else {
                    // Example: row 2 is open and row 5 is clicked. Bit 2 is cleared and row 2's
                    // panel collapses if it is still bound; then bit 5 is set and row 5 becomes
                    // lastOpen.
                    if (lastOpenPosition != -1 && lastOpenPosition != position) {
                        openItems.clear(lastOpenPosition);
                        if (lastOpen != null) {
                            animate(lastOpen, COLLAPSE);
                        }
                    }
                    openItems.set(position);
                    lastOpenPosition = position;
                    lastOpen = target;
                    animate(target, EXPAND);
                }
            }
        });
    }

    private void animate(View target, int mode) {
        View parent = (View) target.getParent();
        // Measures the panel no wider than its parent and at its natural height, so the animation
        // is built from a fresh measured size.
        target.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        ExpandCollapseAnimation anim = new ExpandCollapseAnimation(target, mode);
        anim.setDuration(300);
        target.startAnimation(anim);
    }

    public Parcelable onSaveInstanceState(Parcelable superState) {
        SavedState state = new SavedState(superState);
        state.lastOpenPosition = lastOpenPosition;
        // The BitSet object itself goes into the state, and its bits are written out only in
        // writeToParcel.
        state.openItems = openItems;
        return state;
    }

    /**
     * A null state leaves the current state in place. lastOpen is not restored here; it is set
     * again when getView binds lastOpenPosition.
     */
    public void onRestoreInstanceState(SavedState state) {
        if (state != null) {
            lastOpenPosition = state.lastOpenPosition;
            openItems = state.openItems;
        }
    }

    /**
     * 列表的保存状态，附带展开的列表项
     */
    static class SavedState extends View.BaseSavedState {
        BitSet openItems = new BitSet();
        int lastOpenPosition = -1;

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads in the same order writeToParcel writes: the superclass state, then
         * lastOpenPosition, then the bits as a long array.
         */
        private SavedState(Parcel in) {
            super(in);
            lastOpenPosition = in.readInt();
            openItems = BitSet.valueOf(in.createLongArray());
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(lastOpenPosition);
            out.writeLongArray(openItems.toLongArray());
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
