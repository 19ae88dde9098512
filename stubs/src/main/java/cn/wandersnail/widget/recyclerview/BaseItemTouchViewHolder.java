/*
 * Stand-in for the maker's widget library (cn.wandersnail.widget), which cannot be had: a
 * RecyclerView holder told by SimpleItemTouchCallback when a drag or swipe of its row starts
 * (onDrag/onSwipe) and when it ends (onClear).
 */
package cn.wandersnail.widget.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseItemTouchViewHolder extends RecyclerView.ViewHolder {
    public BaseItemTouchViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void onDrag();

    public abstract void onSwipe();

    public abstract void onClear();
}
