/*
 * Declares the abstract binding for the notice_dialog layout, holding the icon view and the
 * NoticeDialogPresenter model, while a concrete subclass supplies setModel. Every inflate and bind
 * overload ends in ViewDataBinding.inflateInternal or bind with R.layout.notice_dialog. The
 * overloads without a component pass DataBindingUtil's default component.
 */
package cn.wandersnail.bleutility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.wandersnail.bleutility.ui.common.dialog.NoticeDialogPresenter;

import navovo.blehelper.R;

public abstract class NoticeDialogBinding extends ViewDataBinding {

    @NonNull
    public final ImageView icon;
    @Bindable
    protected NoticeDialogPresenter mModel;

    /**
     * _localFieldCount tells the base class how many observable fields the subclass registers.
     */
    protected NoticeDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView icon) {
        super(_bindingComponent, _root, _localFieldCount);
        this.icon = icon;
    }

    public abstract void setModel(@Nullable NoticeDialogPresenter model);

    @Nullable
    public NoticeDialogPresenter getModel() {
        return mModel;
    }

    @NonNull
    public static NoticeDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates to the component overload below, which inflates with no parent and never
        // attaches the result.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static NoticeDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot true the inflated view is added to root; with false, root only
        // supplies layout parameters.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static NoticeDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (NoticeDialogBinding)ViewDataBinding.inflateInternal(inflater, R.layout.notice_dialog, root, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static NoticeDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return (NoticeDialogBinding)ViewDataBinding.inflateInternal(inflater, R.layout.notice_dialog, null, false, component);
    }

    public static NoticeDialogBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static NoticeDialogBinding bind(@NonNull View view, @Nullable Object component) {
        return (NoticeDialogBinding)bind(component, view, R.layout.notice_dialog);
    }
}
