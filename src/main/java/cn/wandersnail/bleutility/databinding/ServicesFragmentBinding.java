/*
 * Abstract data binding type for the services_fragment layout, exposing its image, loading
 * indicator and list view as public final fields that the subclass constructor fills. The static
 * inflate and bind overloads all end at ViewDataBinding.inflateInternal or bind with that layout
 * id, and they fill in DataBindingUtil's default component when none is given.
 */
package cn.wandersnail.bleutility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.wang.avi.AVLoadingIndicatorView;

import navovo.blehelper.R;

public abstract class ServicesFragmentBinding extends ViewDataBinding {
  @NonNull
  public final ImageView disconnectedImage;

  @NonNull
  public final AVLoadingIndicatorView loadingIndicator;

  @NonNull
  public final ListView listView;

  /**
   * _localFieldCount tells the base class how many observable fields the subclass tracks.
   */
  protected ServicesFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView disconnectedImage, AVLoadingIndicatorView loadingIndicator, ListView listView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.disconnectedImage = disconnectedImage;
    this.loadingIndicator = loadingIndicator;
    this.listView = listView;
  }

  @NonNull
  public static ServicesFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and unattached, through the component overload.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ServicesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component, so callers need not pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ServicesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal is generic, so the result is returned as this type without an explicit cast.
    return ViewDataBinding.inflateInternal(inflater, R.layout.services_fragment, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ServicesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.services_fragment, null, false, component);
  }

  public static ServicesFragmentBinding bind(@NonNull View view) {
    // Uses the default component with the layout-id based bind below.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ServicesFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from services_fragment.
    return (ServicesFragmentBinding)bind(component, view, R.layout.services_fragment);
  }
}
