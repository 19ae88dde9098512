/*
 * Declares the binding type for a write-history row and holds the one bindable history entry it
 * shows. The static inflate methods build the write_history_item layout, and bind attaches to a
 * view already inflated. Both use the library's default component unless a component is passed,
 * and the non-deprecated forms only delegate to the deprecated ones. Subclasses implement
 * setHistory to store the entry and refresh the row, while getHistory reads the shared field.
 */
package cn.wandersnail.bleutility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.wandersnail.bleutility.data.local.entity.WriteHistory2;

import navovo.blehelper.R;

public abstract class WriteHistoryItemBinding extends androidx.databinding.ViewDataBinding {
    /**
     * Written by the subclass's setHistory and read back during each binding pass.
     */
    @Bindable
    protected WriteHistory2 history;

    @NonNull
    public static WriteHistoryItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static WriteHistoryItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static WriteHistoryItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Never attaches to a parent: root is null and attachToRoot is false, so the caller must
        // add the view itself.
        return (WriteHistoryItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.write_history_item, null, false, component);
    }
    @Deprecated
    @NonNull
    public static WriteHistoryItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // If attachToRoot is true, the inflated layout is added to root.
        return (WriteHistoryItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.write_history_item, root, attachToRoot, component);
    }

    public static WriteHistoryItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static WriteHistoryItemBinding bind(@NonNull View view, @Nullable Object component) {
        // Wraps an existing view instead of inflating a new one.
        return (WriteHistoryItemBinding) ViewDataBinding.bind(component, view, R.layout.write_history_item);
    }
    /**
     * _localFieldCount is the number of observable fields the subclass tracks.
     */
    protected WriteHistoryItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setHistory(@Nullable cn.wandersnail.bleutility.data.local.entity.WriteHistory2 h);
    @Nullable
    public cn.wandersnail.bleutility.data.local.entity.WriteHistory2 getHistory() { return history; }
}
