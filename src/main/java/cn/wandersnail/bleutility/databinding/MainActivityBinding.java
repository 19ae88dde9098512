/*
 * Abstract view binding for the main screen: it exposes the drawer, toolbar, tab indicator, view
 * pager, banner container and slide menu as @NonNull fields, plus a bindable MainViewModel. Static
 * factories inflate R.layout.main_activity or bind an existing view, forwarding DataBindingUtil's
 * default component when none is given. Storing the view model is left to the concrete subclass's
 * setViewModel, and getViewModel returns whatever that stored.
 */
package cn.wandersnail.bleutility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import cn.wandersnail.bleutility.ui.standard.main.MainViewModel;

import navovo.blehelper.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

public abstract class MainActivityBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout bannerAdContainer;

  /**
   * The layout's root view; the subclass takes it from slot 0 of its bindings array.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final MagicIndicator magicIndicator;

  @NonNull
  public final FrameLayout slideMenu;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ViewPager viewPager;

  /**
   * The subclass only stores this field; no view in the layout reads it.
   */
  @Bindable
  protected MainViewModel mViewModel;

  /**
   * The subclass passes 0 as _localFieldCount, because nothing in this layout is observed.
   */
  protected MainActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout bannerAdContainer, DrawerLayout drawerLayout, MagicIndicator magicIndicator,
      FrameLayout slideMenu, Toolbar toolbar, ViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bannerAdContainer = bannerAdContainer;
    this.drawerLayout = drawerLayout;
    this.magicIndicator = magicIndicator;
    this.slideMenu = slideMenu;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }

  public abstract void setViewModel(@Nullable MainViewModel viewModel);

  @Nullable
  public MainViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters, and the caller attaches the
    // result.
    return ViewDataBinding.<MainActivityBinding>inflateInternal(inflater, R.layout.main_activity, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so no parent layout parameters apply to the root.
    return ViewDataBinding.<MainActivityBinding>inflateInternal(inflater, R.layout.main_activity, null, false, component);
  }

  public static MainActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MainActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes view came from R.layout.main_activity.
    return (MainActivityBinding)bind(component, view, R.layout.main_activity);
  }
}
