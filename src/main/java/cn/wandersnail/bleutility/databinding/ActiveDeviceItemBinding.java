/*
 * Abstract view binding for the active-device list item: it holds @NonNull references to the
 * item's views, a bindable BleDevice, and static factories that either inflate
 * R.layout.active_device_item or attach to a view already inflated from it. The factories that
 * take no component pass DataBindingUtil's default component to the overloads that do, and those
 * hand off to ViewDataBinding's inflateInternal or bind. A concrete subclass implements setDevice,
 * which pushes a device into the views; getDevice only reads the field that subclass writes.
 */
package cn.wandersnail.bleutility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.wandersnail.bleutility.entity.BleDevice;
import cn.wandersnail.widget.textview.RoundTextView;

import navovo.blehelper.R;

public abstract class ActiveDeviceItemBinding extends ViewDataBinding {
  @NonNull
  public final RoundTextView btnDestroy;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final RoundTextView iconBg;

  @NonNull
  public final CardView itemView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView address;

  @NonNull
  public final TextView name;

  @Bindable
  protected BleDevice mDevice;

  /**
   * The view arguments arrive already cast by the subclass, in the order declared here;
   * _localFieldCount tells the base class how many observable fields it may track.
   */
  protected ActiveDeviceItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RoundTextView btnDestroy, Guideline guideline, RoundTextView iconBg, CardView itemView,
      ImageView icon, TextView address, TextView name) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnDestroy = btnDestroy;
    this.guideline = guideline;
    this.iconBg = iconBg;
    this.itemView = itemView;
    this.icon = icon;
    this.address = address;
    this.name = name;
  }

  public abstract void setDevice(@Nullable BleDevice device);

  @Nullable
  public BleDevice getDevice() {
    return mDevice;
  }

  @NonNull
  public static ActiveDeviceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActiveDeviceItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActiveDeviceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters, and the caller adds the
    // returned root view to a parent itself.
    return ViewDataBinding.<ActiveDeviceItemBinding>inflateInternal(inflater, R.layout.active_device_item, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActiveDeviceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is passed, so the inflated root gets no parent layout parameters until it is added
    // somewhere.
    return ViewDataBinding.<ActiveDeviceItemBinding>inflateInternal(inflater, R.layout.active_device_item, null, false, component);
  }

  public static ActiveDeviceItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActiveDeviceItemBinding bind(@NonNull View view, @Nullable Object component) {
    // Works on a view inflated elsewhere; the cast holds only when that view came from
    // R.layout.active_device_item.
    return (ActiveDeviceItemBinding)bind(component, view, R.layout.active_device_item);
  }
}
