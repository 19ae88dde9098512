/*
 * Stand-in for the maker's widget library (cn.wandersnail.widget), which cannot be had: the row
 * holder of a BaseListAdapter. createView() makes the row view once; onBind() fills it for each
 * item shown in it.
 */
package cn.wandersnail.widget.listview;

import android.view.View;

public abstract class BaseViewHolder<T> {
    public BaseViewHolder() {
    }

    public abstract View createView();

    public abstract void onBind(T item, int position);
}
