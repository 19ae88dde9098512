/*
 * Holds typed references to the scan filter dialog's UUID field, RSSI seek bar and RSSI label,
 * plus a bindable MainViewModel. It offers factory methods for R.layout.scan_filter_dialog; those
 * without a component fall back to DataBindingUtil.getDefaultComponent(). A concrete subclass must
 * supply the three views and implement setViewModel.
 */
package cn.wandersnail.bleutility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.wandersnail.bleutility.ui.standard.main.MainViewModel;
import cn.wandersnail.widget.textview.ClearEditText;

import navovo.blehelper.R;

public abstract class ScanFilterDialogBinding extends ViewDataBinding {
  @NonNull
  public final ClearEditText etUuid;

  @NonNull
  public final SeekBar sbRssi;

  @NonNull
  public final TextView tvRssi;

  /**
   * Read through getViewModel; null until a subclass's setViewModel stores a model.
   */
  @Bindable
  protected MainViewModel mViewModel;

  protected ScanFilterDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ClearEditText etUuid, SeekBar sbRssi, TextView tvRssi) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etUuid = etUuid;
    this.sbRssi = sbRssi;
    this.tvRssi = tvRssi;
  }

  /**
   * Abstract here, so storing the model in mViewModel is left to the subclass.
   */
  public abstract void setViewModel(@Nullable MainViewModel viewModel);

  @Nullable
  public MainViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ScanFilterDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, using the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ScanFilterDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true, the inflated tree is added to root following LayoutInflater rules.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ScanFilterDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ScanFilterDialogBinding>inflateInternal(inflater, R.layout.scan_filter_dialog, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ScanFilterDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ScanFilterDialogBinding>inflateInternal(inflater, R.layout.scan_filter_dialog, null, false, component);
  }

  public static ScanFilterDialogBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ScanFilterDialogBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is needed because the inherited bind returns a general ViewDataBinding.
    return (ScanFilterDialogBinding)bind(component, view, R.layout.scan_filter_dialog);
  }
}
