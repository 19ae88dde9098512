/*
 * Declares the abstract binding for the peripheral_init_activity layout. It holds public
 * references to the toolbar, the labels, six ClearEditText inputs and the confirm button, plus the
 * InitializeViewModel kept for the concrete class. A subclass passes the views into the
 * constructor, which only stores them, and implements setViewModel. The static inflate and bind
 * overloads resolve to ViewDataBinding.inflateInternal or bind with
 * R.layout.peripheral_init_activity, and supply DataBindingUtil's default component when the
 * caller gives none.
 */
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

public abstract class PeripheralInitActivityBinding extends ViewDataBinding {

    @Bindable
    protected InitializeViewModel viewModel;
    @NonNull
    public final RoundButton confirmButton;
    @NonNull
    public final AppBarLayout appBar;
    @NonNull
    public final ClearEditText editAdServiceUuid;
    @NonNull
    public final ClearEditText editCharacteristicUuid;
    @NonNull
    public final ClearEditText editCharacteristicValue;
    @NonNull
    public final ClearEditText editName;
    @NonNull
    public final ClearEditText editNotifyValue;
    @NonNull
    public final ClearEditText editServiceUuid;
    @NonNull
    public final TextView adServiceUuidLabel;
    @NonNull
    public final TextView characteristicDivider;
    @NonNull
    public final TextView characteristicUuidLabel;
    @NonNull
    public final TextView characteristicValueLabel;
    @NonNull
    public final TextView deviceNameLabel;
    @NonNull
    public final TextView notifyValueLabel;
    @NonNull
    public final TextView serviceUuidLabel;
    @NonNull
    public final Toolbar toolbar;

    /**
     * Parameters come in a different order from the field declarations. Seven are TextViews and
     * six are ClearEditTexts, so a subclass that swaps two of the same type still compiles but
     * binds the wrong view; match them by parameter name.
     */
    protected PeripheralInitActivityBinding(Object _bindingComponent, View _root,
            int _localFieldCount, TextView adServiceUuidLabel, AppBarLayout appBar,
            RoundButton confirmButton, TextView characteristicDivider, TextView characteristicUuidLabel,
            TextView characteristicValueLabel, TextView deviceNameLabel, ClearEditText editAdServiceUuid,
            ClearEditText editCharacteristicUuid, ClearEditText editCharacteristicValue, ClearEditText editName,
            ClearEditText editNotifyValue, ClearEditText editServiceUuid, TextView notifyValueLabel,
            TextView serviceUuidLabel, Toolbar toolbar) {
        // _localFieldCount sets how many observable fields the subclass can register.
        super(_bindingComponent, _root, _localFieldCount);
        this.adServiceUuidLabel = adServiceUuidLabel;
        this.appBar = appBar;
        this.confirmButton = confirmButton;
        this.characteristicDivider = characteristicDivider;
        this.characteristicUuidLabel = characteristicUuidLabel;
        this.characteristicValueLabel = characteristicValueLabel;
        this.deviceNameLabel = deviceNameLabel;
        this.editAdServiceUuid = editAdServiceUuid;
        this.editCharacteristicUuid = editCharacteristicUuid;
        this.editCharacteristicValue = editCharacteristicValue;
        this.editName = editName;
        this.editNotifyValue = editNotifyValue;
        this.editServiceUuid = editServiceUuid;
        this.notifyValueLabel = notifyValueLabel;
        this.serviceUuidLabel = serviceUuidLabel;
        this.toolbar = toolbar;
    }

    public abstract void setViewModel(@Nullable InitializeViewModel viewModel);

    @Nullable
    public InitializeViewModel getViewModel() {
        return viewModel;
    }

    @NonNull
    public static PeripheralInitActivityBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates to the component overload with the default component, so it inflates with no
        // parent and does not attach the result.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static PeripheralInitActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot true the inflated view is added to root; with false, root only
        // supplies layout parameters.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static PeripheralInitActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (PeripheralInitActivityBinding)ViewDataBinding.inflateInternal(inflater, R.layout.peripheral_init_activity, root, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static PeripheralInitActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return (PeripheralInitActivityBinding)ViewDataBinding.inflateInternal(inflater, R.layout.peripheral_init_activity, null, false, component);
    }

    public static PeripheralInitActivityBinding bind(@NonNull View view) {
        // Binds a view that is already inflated, using the default component and the
        // peripheral_init_activity layout id.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static PeripheralInitActivityBinding bind(@NonNull View view, @Nullable Object component) {
        return (PeripheralInitActivityBinding)bind(component, view, R.layout.peripheral_init_activity);
    }
}
