/*
 * Declares the typed handle for one row of the vip_goods_item layout, holding the name text view
 * and a bindable VipGoods slot. Rows are either inflated fresh or bound to an existing view, and
 * the subclass's setGoods pushes a goods entry into the views.
 */
package cn.wandersnail.bleutility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.wandersnail.bleutility.data.remote.entity.VipGoods;

import navovo.blehelper.R;

public abstract class VipGoodsItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView nameText;

  /**
   * Written by setGoods in the subclass and read back by getGoods; it stays null until a goods
   * entry is set.
   */
  @Bindable
  protected VipGoods mGoods;

  /**
   * The local field count comes from the subclass; the name text is the only view kept here.
   */
  protected VipGoodsItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView nameText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.nameText = nameText;
  }

  public abstract void setGoods(@Nullable VipGoods goods);

  @Nullable
  public VipGoods getGoods() {
    return mGoods;
  }

  @NonNull
  public static VipGoodsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component, so callers without a DataBindingComponent can inflate a row
    // directly.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static VipGoodsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static VipGoodsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<VipGoodsItemBinding>inflateInternal(inflater, R.layout.vip_goods_item, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static VipGoodsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false returns a detached row, which the caller must add to a
    // container itself.
    return ViewDataBinding.<VipGoodsItemBinding>inflateInternal(inflater, R.layout.vip_goods_item, null, false, component);
  }

  public static VipGoodsItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static VipGoodsItemBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the general binding created for the vip_goods_item layout id to this row type.
    return (VipGoodsItemBinding)bind(component, view, R.layout.vip_goods_item);
  }
}
