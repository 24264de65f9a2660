/*
 * A slide-expandable ListView that hooks click listeners onto child views with chosen ids in each
 * row and reports row view, clicked view and position to one callback. setAdapter wraps the given
 * adapter in an ActionClickAdapter, and the superclass's setAdapter then wraps that in a
 * ToggleExpandAdapter. viewIDs are read each time a row is bound, so changes reach only rows bound
 * later, while the listener is read at click time.
 */
package oms.mmc.slideexpandable.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * 可为列表项中指定 id 的子 View 添加点击事件的可展开 ListView
 *
 */
public class ActionSlideExpandableListView extends SlideExpandableListView {

    /**
     * Stays null until setActionListener is called; rows then get no click listeners.
     */
    private int[] viewIDs = null;//添加事件的 view id

    private OnActionClickListener listener;

    /**
     * 列表项中子 View 的点击回调
     *
     */
    public interface OnActionClickListener {
        public void onClick(View itemView, View clickView, int position);
    }

    public ActionSlideExpandableListView(Context context) {
        super(context);
    }

    public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionSlideExpandableListView(Context context, AttributeSet attrs,
                                         int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置动作 Listener
     *
     * @param listener 点击回调
     * @param viewIDs  添加事件的 view id
     */
    public void setActionListener(OnActionClickListener listener, int... viewIDs) {
        // An empty viewIDs list adds no listeners to any row.
        this.listener = listener;
        this.viewIDs = viewIDs;
    }

    /**
     * 设置 Adapter，并为列表项中的指定 View 添加点击事件
     *
     * @param adapter
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(new ActionClickAdapter(adapter) {
                             @Override
                             public View getView(final int position, View convertView, ViewGroup parent) {
                                 // The wrapped adapter builds or recycles the row; only the click
                                 // hooks are added here.
                                 final View itemView = wrapped.getView(position, convertView, parent);
                                 if (viewIDs != null && itemView != null) {
                                     for (int viewID : viewIDs) {
                                         final View view = itemView.findViewById(viewID);
                                         if (view != null) {
                                             // Runs on every getView, replacing the listener on
                                             // recycled views so the captured position and row are
                                             // always the current ones.
                                             view.findViewById(viewID).setOnClickListener(new OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     // A null listener makes clicks do nothing, without
                                                     // needing to rebind rows.
                                                     if (listener != null) {
                                                         listener.onClick(itemView, v, position);
                                                     }
                                                 }
                                             });
                                         }
                                     }
                                 }
                                 return itemView;
                             }
                         }
        );

    }
}
