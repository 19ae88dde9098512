/*
 * Holds typed references to the views of the peripheral-mode settings dialog layout, together with
 * a bindable PeripheralModeViewModel, and offers factory methods that inflate that layout or
 * attach to it. Each inflate and bind overload without a component argument passes
 * DataBindingUtil.getDefaultComponent() to the overload that takes one. Those overloads call the
 * ViewDataBinding helpers with R.layout.peripheral_mode_settings_dialog. The concrete subclass in
 * this package fills every view field through the protected constructor and implements
 * setViewModel, which stores the model and schedules a rebind.
 */
package cn.wandersnail.bleutility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.wandersnail.bleutility.ui.standard.peripheral.PeripheralModeViewModel;
import cn.wandersnail.widget.textview.RoundButton;
import cn.wandersnail.widget.textview.RoundTextView;

import navovo.blehelper.R;

public abstract class PeripheralModeSettingsDialogBinding extends ViewDataBinding {
  @NonNull
  public final RoundButton btnClear;

  @NonNull
  public final RoundButton btnSend;

  @NonNull
  public final CheckBox chkNotifyEnable;

  @NonNull
  public final CheckBox chkLoopEnable;

  @NonNull
  public final FrameLayout delaySelectLayout;

  @NonNull
  public final View divider;

  @NonNull
  public final RadioButton rbLoop;

  @NonNull
  public final RadioButton rbWriteReply;

  @NonNull
  public final RadioGroup rgNotifyRespMode;

  @NonNull
  public final RoundTextView tvAscii;

  @NonNull
  public final RoundTextView tvHex;

  @NonNull
  public final TextView tvLogPrinting;

  @NonNull
  public final TextView tvNotifyDelay;

  @NonNull
  public final TextView tvNotifyRespMode;

  /**
   * Read through getViewModel and by the subclass's listeners when they push checkbox states into
   * LiveData. It stays null until setViewModel is called, and every reader in the subclass checks
   * for that.
   */
  @Bindable
  protected PeripheralModeViewModel viewModel;

  /**
   * Only a subclass calls this. The observed-field count goes straight to ViewDataBinding; the
   * implementation passes 2, one for each LiveData it observes. The views it found in the inflated
   * tree are then stored.
   */
  protected PeripheralModeSettingsDialogBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RoundButton btnClear, RoundButton btnSend, CheckBox chkNotifyEnable,
      CheckBox chkLoopEnable, FrameLayout delaySelectLayout, View divider, RadioButton rbLoop,
      RadioButton rbWriteReply, RadioGroup rgNotifyRespMode, RoundTextView tvAscii,
      RoundTextView tvHex, TextView tvLogPrinting, TextView tvNotifyDelay,
      TextView tvNotifyRespMode) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnClear = btnClear;
    this.btnSend = btnSend;
    this.chkNotifyEnable = chkNotifyEnable;
    this.chkLoopEnable = chkLoopEnable;
    this.delaySelectLayout = delaySelectLayout;
    this.divider = divider;
    this.rbLoop = rbLoop;
    this.rbWriteReply = rbWriteReply;
    this.rgNotifyRespMode = rgNotifyRespMode;
    this.tvAscii = tvAscii;
    this.tvHex = tvHex;
    this.tvLogPrinting = tvLogPrinting;
    this.tvNotifyDelay = tvNotifyDelay;
    this.tvNotifyRespMode = tvNotifyRespMode;
  }

  /**
   * The subclass stores the model, sets the view-model dirty bit and requests a rebind. Null is
   * allowed: on the next pass both boxes end up unchecked and btnSend loses its click listener.
   */
  public abstract void setViewModel(@Nullable PeripheralModeViewModel viewModel);

  @Nullable
  public PeripheralModeViewModel getViewModel() {
    return viewModel;
  }

  @NonNull
  public static PeripheralModeSettingsDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, using the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PeripheralModeSettingsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true, the inflated tree is added to root, following the usual
    // LayoutInflater rules.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PeripheralModeSettingsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The non-deprecated overloads funnel into this one, so every inflate ends up here or in the
    // two-argument variant below.
    return ViewDataBinding.<PeripheralModeSettingsDialogBinding>inflateInternal(inflater, R.layout.peripheral_mode_settings_dialog, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static PeripheralModeSettingsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<PeripheralModeSettingsDialogBinding>inflateInternal(inflater, R.layout.peripheral_mode_settings_dialog, null, false, component);
  }

  /**
   * For a view already inflated from this layout; returns the binding for that view.
   */
  public static PeripheralModeSettingsDialogBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PeripheralModeSettingsDialogBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast is needed because the inherited bind returns a general ViewDataBinding.
    return (PeripheralModeSettingsDialogBinding)bind(component, view, R.layout.peripheral_mode_settings_dialog);
  }
}
