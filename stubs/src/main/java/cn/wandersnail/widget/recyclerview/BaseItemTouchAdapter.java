/*
 * Stand-in for the maker's widget library (cn.wandersnail.widget), which cannot be had: a
 * RecyclerView adapter over a live item list (a list given to the constructor is used as it is)
 * whose rows SimpleItemTouchCallback can drag to reorder (onItemMoved reorders the list in place)
 * and swipe away (onItemSwiped removes the item).
 */
package cn.wandersnail.widget.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseItemTouchAdapter<T, VH extends BaseItemTouchViewHolder> extends RecyclerView.Adapter<VH> {
    private final List<T> items;

    public BaseItemTouchAdapter() {
        this(new ArrayList<>());
    }

    public BaseItemTouchAdapter(List<T> items) {
        this.items = items;
    }

    /** The live list shown by the adapter. */
    public List<T> getItems() {
        return items;
    }

    /** Replaces the items with those given (keeping the same list) and redraws. */
    public void refresh(List<T> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public abstract void onBindViewHolder(VH holder, T item, int position);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Moves the item at fromPosition to toPosition. */
    public void onItemMoved(int fromPosition, int toPosition) {
        items.add(toPosition, items.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
    }

    /** Removes the swiped item. */
    public void onItemSwiped(int position, int direction) {
        items.remove(position);
        notifyItemRemoved(position);
    }
}
