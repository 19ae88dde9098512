/*
 * Abstract binding for the standard_slide_menu_fragment layout. It exposes five views as public
 * final fields and holds the bindable StandardSlideMenuViewModel, which the subclass stores
 * through setViewModel and getViewModel returns as is. The static inflate and bind overloads
 * resolve to that layout id and use DataBindingUtil's default component when none is passed.
 */
package cn.wandersnail.bleutility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.wandersnail.bleutility.ui.standard.main.StandardSlideMenuViewModel;
import cn.wandersnail.widget.RoundImageView;

import navovo.blehelper.R;

public abstract class StandardSlideMenuFragmentBinding extends ViewDataBinding {
  @NonNull
  public final RoundImageView avatarImage;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ListView listView;

  @NonNull
  public final Guideline topGuideline;

  @NonNull
  public final TextView emptyText;

  /**
   * Written only through the subclass's setViewModel; it is null until one is set.
   */
  @Bindable
  protected StandardSlideMenuViewModel mViewModel;

  protected StandardSlideMenuFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RoundImageView avatarImage, ConstraintLayout rootLayout, ListView listView,
      Guideline topGuideline, TextView emptyText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avatarImage = avatarImage;
    this.rootLayout = rootLayout;
    this.listView = listView;
    this.topGuideline = topGuideline;
    this.emptyText = emptyText;
  }

  /**
   * Implementations also mark the binding dirty, so the new model reaches the views on the next
   * pass.
   */
  public abstract void setViewModel(@Nullable StandardSlideMenuViewModel viewModel);

  @Nullable
  public StandardSlideMenuViewModel getViewModel() {
    // May return null if no view model has been set.
    return mViewModel;
  }

  @NonNull
  public static StandardSlideMenuFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static StandardSlideMenuFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static StandardSlideMenuFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.standard_slide_menu_fragment, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static StandardSlideMenuFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent and unattached.
    return ViewDataBinding.inflateInternal(inflater, R.layout.standard_slide_menu_fragment, null, false, component);
  }

  public static StandardSlideMenuFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static StandardSlideMenuFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view coming from standard_slide_menu_fragment.
    return (StandardSlideMenuFragmentBinding)bind(component, view, R.layout.standard_slide_menu_fragment);
  }
}
