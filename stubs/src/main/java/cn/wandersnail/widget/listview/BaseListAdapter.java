/*
 * Stand-in for the maker's widget library (cn.wandersnail.widget), which cannot be had: a
 * ListView/GridView adapter over a live item list (the list given to the constructor is used as
 * it is, so callers may change it and call notifyDataSetChanged). Each new row gets a holder from
 * createViewHolder(position), whose createView() makes the row; the holder is kept in the row's
 * tag and rebinds recycled rows.
 */
package cn.wandersnail.widget.listview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    private final Context context;
    private final List<T> items;

    public BaseListAdapter(Context context) {
        this(context, new ArrayList<>());
    }

    public BaseListAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    public Context getContext() {
        return context;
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

    protected abstract BaseViewHolder<T> createViewHolder(int position);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder<T> holder;
        View view;
        if (convertView == null) {
            holder = createViewHolder(position);
            view = holder.createView();
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (BaseViewHolder<T>) view.getTag();
        }
        holder.onBind(getItem(position), position);
        return view;
    }
}
