/*
 * Declares typed handles to the peripheral mode screen's views and its view-model slot, plus
 * static entry points that inflate or bind the peripheral_mode_activity layout and return this
 * binding type. A subclass supplies setViewModel and the binding work. The constructor only stores
 * the view references it is handed.
 */
package cn.wandersnail.bleutility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.wandersnail.bleutility.ui.standard.peripheral.PeripheralModeViewModel;
import cn.wandersnail.bleutility.widget.RippleLayout;
import cn.wandersnail.widget.textview.RoundTextView;

import com.google.android.material.appbar.AppBarLayout;

import navovo.blehelper.R;

public abstract class PeripheralModeActivityBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final FrameLayout bannerAdContainer;

  @NonNull
  public final LinearLayout layoutToEnterLogSelectTip;

  @NonNull
  public final ListView lv;

  @NonNull
  public final RippleLayout rippleLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final RoundTextView tvGotIt;

  /**
   * Protected so a subclass's setViewModel can store into it. getViewModel returns whatever was
   * last stored, or null before any call.
   */
  @Bindable
  protected PeripheralModeViewModel viewModel;

  protected PeripheralModeActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBar, FrameLayout bannerAdContainer, LinearLayout layoutToEnterLogSelectTip,
      ListView lv, RippleLayout rippleLayout, Toolbar toolbar, RoundTextView tvGotIt) {
    // _localFieldCount tells ViewDataBinding how many observed sources to make room for.
    super(_bindingComponent, _root, _localFieldCount);
    this.appBar = appBar;
    this.bannerAdContainer = bannerAdContainer;
    this.layoutToEnterLogSelectTip = layoutToEnterLogSelectTip;
    this.lv = lv;
    this.rippleLayout = rippleLayout;
    this.toolbar = toolbar;
    this.tvGotIt = tvGotIt;
  }

  public abstract void setViewModel(@Nullable PeripheralModeViewModel viewModel);

  @Nullable
  public PeripheralModeViewModel getViewModel() {
    return viewModel;
  }

  /**
   * Uses the default component from DataBindingUtil. When attachToRoot is true, the inflated tree
   * is added to root.
   */
  @NonNull
  public static PeripheralModeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PeripheralModeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PeripheralModeActivityBinding>inflateInternal(inflater, R.layout.peripheral_mode_activity, root, attachToRoot, component);
  }

  /**
   * The returned root has no parent, so the caller must add it to a view hierarchy itself.
   */
  @NonNull
  public static PeripheralModeActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PeripheralModeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<PeripheralModeActivityBinding>inflateInternal(inflater, R.layout.peripheral_mode_activity, null, false, component);
  }

  /**
   * Binds a view already inflated from peripheral_mode_activity instead of inflating a new one.
   */
  public static PeripheralModeActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PeripheralModeActivityBinding bind(@NonNull View view, @Nullable Object component) {
    return (PeripheralModeActivityBinding)bind(component, view, R.layout.peripheral_mode_activity);
  }
}
