/*
 * Stand-in for the maker's widget library (cn.wandersnail.widget), which cannot be had: an
 * ItemTouchHelper callback for a BaseItemTouchAdapter. Rows drag up and down (by long press when
 * enabled, or by ItemTouchHelper.startDrag) and swipe left or right (when enabled); a drag moves
 * the item in the adapter's list, a swipe calls the adapter's onItemSwiped. The row's holder is
 * told when a drag or swipe starts and when it ends.
 */
package cn.wandersnail.widget.recyclerview;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SimpleItemTouchCallback extends ItemTouchHelper.Callback {
    private final BaseItemTouchAdapter<?, ?> adapter;
    private boolean longPressDragEnabled = true;
    private boolean itemViewSwipeEnabled = true;

    public SimpleItemTouchCallback(BaseItemTouchAdapter<?, ?> adapter) {
        this.adapter = adapter;
    }

    public void setLongPressDragEnabled(boolean enabled) {
        longPressDragEnabled = enabled;
    }

    public void setItemViewSwipeEnabled(boolean enabled) {
        itemViewSwipeEnabled = enabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return itemViewSwipeEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        adapter.onItemMoved(viewHolder.getBindingAdapterPosition(), target.getBindingAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemSwiped(viewHolder.getBindingAdapterPosition(), direction);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (viewHolder instanceof BaseItemTouchViewHolder) {
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                ((BaseItemTouchViewHolder) viewHolder).onDrag();
            } else if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                ((BaseItemTouchViewHolder) viewHolder).onSwipe();
            }
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof BaseItemTouchViewHolder) {
            ((BaseItemTouchViewHolder) viewHolder).onClear();
        }
    }
}
