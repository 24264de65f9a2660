/*
 * Base RecyclerView adapter that keeps items in a LinkedList and sends a notification on each
 * insert, add, replace, append and remove. Subclasses choose through usesItemNotify whether insert
 * and remove send a per-position notification or a full refresh.
 */
package oms.mmc.xiuxingzhe.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.LinkedList;
import java.util.List;

public abstract class BaseListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * A LinkedList, so getItem walks the list and costs O(n).
     */
    protected List<T> items = new LinkedList<>();

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    public void insertItem(int position, T item) {
        // A position equal to size is allowed and appends; positions outside 0..size are ignored,
        // and so is a null item.
        if (position < 0 || position > items.size()) {
            return;
        }
        if (item == null)
            return;
        items.add(position, item);
        if (usesItemNotify()) {
            notifyItemInserted(position);
        } else {
            notifyDataSetChanged();
        }
    }

    public void addItem(T item) {
        // Inserts at index size; with 3 items that is position 3, the end.
        int size = getItemCount();
        insertItem(size, item);
    }

    public void setItems(List<T> newItems) {
        // A null list leaves the items unchanged, while an empty list clears them.
        if (newItems == null) return;
        if (newItems.isEmpty()) {
            items.clear();
            notifyDataSetChanged();
            return;
        }
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void appendItems(List<T> newItems) {
        // Precondition: newItems is non-null.
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    // Whether single-item insert/remove notifications are sent
    protected abstract boolean usesItemNotify();

    public T getItem(int position) {
        // An out-of-range index returns null instead of throwing; on an empty list size-1 is -1,
        // so every index is rejected.
        if (position < 0 || position > items.size() - 1) return null;
        return items.get(position);
    }

    public void removeItem(int position) {
        if (position < 0 || position > items.size() - 1) return;
        items.remove(position);
        // notifyDataSetChanged still follows, so a full refresh happens in both modes.
        if (usesItemNotify()) {
            notifyItemRemoved(position);
        }
        notifyDataSetChanged();
    }
}
