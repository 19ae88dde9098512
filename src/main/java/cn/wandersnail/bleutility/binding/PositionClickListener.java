/*
 * Forwards each click, with the clicked view and a list position fixed when the listener is built,
 * to an item callback.
 */
package cn.wandersnail.bleutility.binding;

import android.view.View;

public final class PositionClickListener implements View.OnClickListener {
    public interface ItemClickListener {
        void _internalCallbackOnItemClick(int position, View view);
    }

    final ItemClickListener listener;
    /**
     * Final, so a row that moves to another position needs a new listener.
     */
    final int position;

    public PositionClickListener(ItemClickListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        listener._internalCallbackOnItemClick(this.position, view);
    }
}
