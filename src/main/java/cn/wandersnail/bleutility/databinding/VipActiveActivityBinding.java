/*
 * Declares the typed handle for the vip_active_activity layout: nine non-null view references plus
 * a bindable view-model slot. The inflate overloads build the view tree and its binding together,
 * while bind wraps a tree that already exists; both resolve the layout id and pass it to
 * ViewDataBinding. The concrete subclass supplies setViewModel and decides how the model drives
 * the views.
 */
package cn.wandersnail.bleutility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.wandersnail.bleutility.ui.standard.vip.VipActiveViewModel;
import cn.wandersnail.widget.textview.RoundButton;

import com.google.android.material.appbar.AppBarLayout;

import navovo.blehelper.R;

public abstract class VipActiveActivityBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final RoundButton buyButton;

  @NonNull
  public final TextView buyCardTitle;

  @NonNull
  public final View itemNum;

  @NonNull
  public final View itemPassword;

  @NonNull
  public final ListView goodsList;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvCardNum;

  @NonNull
  public final TextView tvCardPassword;

  /**
   * Backing field for getViewModel; setViewModel in the subclass writes it, and it stays null
   * until that setter is called.
   */
  @Bindable
  protected VipActiveViewModel mViewModel;

  /**
   * Receives views the subclass has already located and stores them; _localFieldCount is the
   * number of observed fields the subclass tracks, passed straight to ViewDataBinding.
   */
  protected VipActiveActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBar, RoundButton buyButton, TextView buyCardTitle, View itemNum,
      View itemPassword, ListView goodsList, Toolbar toolbar, TextView tvCardNum,
      TextView tvCardPassword) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBar = appBar;
    this.buyButton = buyButton;
    this.buyCardTitle = buyCardTitle;
    this.itemNum = itemNum;
    this.itemPassword = itemPassword;
    this.goodsList = goodsList;
    this.toolbar = toolbar;
    this.tvCardNum = tvCardNum;
    this.tvCardPassword = tvCardPassword;
  }

  public abstract void setViewModel(@Nullable VipActiveViewModel viewModel);

  @Nullable
  public VipActiveViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static VipActiveActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default component, so callers that never set a DataBindingComponent get the
    // same result as the four-argument form given that default.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static VipActiveActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Routes through the two-argument overload, which inflates with no parent and attachToRoot
    // false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static VipActiveActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Hands the layout id to inflateInternal; with attachToRoot true the new tree is added to root
    // at once.
    return ViewDataBinding.<VipActiveActivityBinding>inflateInternal(inflater, R.layout.vip_active_activity, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static VipActiveActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<VipActiveActivityBinding>inflateInternal(inflater, R.layout.vip_active_activity, null, false, component);
  }

  public static VipActiveActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static VipActiveActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is needed because ViewDataBinding.bind returns the general binding type for the
    // vip_active_activity layout id.
    return (VipActiveActivityBinding)bind(component, view, R.layout.vip_active_activity);
  }
}
