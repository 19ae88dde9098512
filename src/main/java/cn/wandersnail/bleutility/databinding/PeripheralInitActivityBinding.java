package cn.wandersnail.bleutility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.wandersnail.bleutility.ui.standard.peripheral.InitializeViewModel;
import cn.wandersnail.widget.textview.ClearEditText;
import cn.wandersnail.widget.textview.RoundButton;

import com.google.android.material.appbar.AppBarLayout;

import navovo.blehelper.R;

/**
 * Base binding for the peripheral_init_activity layout: holds the named views and the bindable
 * InitializeViewModel.
 */
public abstract class PeripheralInitActivityBinding extends ViewDataBinding {

    @Bindable
    protected InitializeViewModel viewModel;
    @NonNull
    public final RoundButton confirmButton;
    @NonNull
    public final AppBarLayout appBar;
    @NonNull
    public final ClearEditText editCharacteristicUuid;
    @NonNull
    public final ClearEditText editInterval;
    @NonNull
    public final ClearEditText editMtu;
    @NonNull
    public final ClearEditText editName;
    @NonNull
    public final ClearEditText editPassword;
    @NonNull
    public final ClearEditText editServiceUuid;
    @NonNull
    public final TextView labelCharacteristicUuid;
    @NonNull
    public final TextView labelDeviceName;
    @NonNull
    public final TextView labelHint;
    @NonNull
    public final TextView labelMtu;
    @NonNull
    public final TextView labelServiceUuid;
    @NonNull
    public final TextView labelStatus;
    @NonNull
    public final TextView labelTitle;
    @NonNull
    public final Toolbar toolbar;

    /**
     * The parameter order must match the casts of the bindings array in the implementing class,
     * not the order of the fields.
     */
    protected PeripheralInitActivityBinding(Object _bindingComponent, View _root,
            int _localFieldCount, TextView labelCharacteristicUuid, AppBarLayout appBar,
            RoundButton confirmButton, TextView labelDeviceName, TextView labelHint,
            TextView labelMtu, TextView labelServiceUuid, ClearEditText editCharacteristicUuid,
            ClearEditText editInterval, ClearEditText editMtu, ClearEditText editName,
            ClearEditText editPassword, ClearEditText editServiceUuid, TextView labelStatus,
            TextView labelTitle, Toolbar toolbar) {
        // _localFieldCount tells the base class how many observable fields the implementation will
        // register.
        super(_bindingComponent, _root, _localFieldCount);
        this.labelCharacteristicUuid = labelCharacteristicUuid;
        this.appBar = appBar;
        this.confirmButton = confirmButton;
        this.labelDeviceName = labelDeviceName;
        this.labelHint = labelHint;
        this.labelMtu = labelMtu;
        this.labelServiceUuid = labelServiceUuid;
        this.editCharacteristicUuid = editCharacteristicUuid;
        this.editInterval = editInterval;
        this.editMtu = editMtu;
        this.editName = editName;
        this.editPassword = editPassword;
        this.editServiceUuid = editServiceUuid;
        this.labelStatus = labelStatus;
        this.labelTitle = labelTitle;
        this.toolbar = toolbar;
    }

    /**
     * Implementations must mark the model dirty and request a rebind so the views pick up the new
     * model.
     */
    public abstract void setViewModel(@Nullable InitializeViewModel viewModel);

    @Nullable
    public InitializeViewModel getViewModel() {
        return viewModel;
    }

    @NonNull
    public static PeripheralInitActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static PeripheralInitActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static PeripheralInitActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Uses the given component for binding adapters; the default-component overloads pass
        // DataBindingUtil.getDefaultComponent().
        return (PeripheralInitActivityBinding)ViewDataBinding.inflateInternal(inflater, R.layout.peripheral_init_activity, root, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static PeripheralInitActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Inflated without a parent, so the caller must attach the root view and its layout params
        // are not applied.
        return (PeripheralInitActivityBinding)ViewDataBinding.inflateInternal(inflater, R.layout.peripheral_init_activity, null, false, component);
    }

    public static PeripheralInitActivityBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static PeripheralInitActivityBinding bind(@NonNull View view, @Nullable Object component) {
        // Throws a ClassCastException if the view was not inflated from peripheral_init_activity.
        return (PeripheralInitActivityBinding)bind(component, view, R.layout.peripheral_init_activity);
    }
}
