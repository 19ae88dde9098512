/*
 * Abstract view binding for the write-history screen: it keeps @NonNull references to the
 * empty-state image, the history list and the toolbar, a bindable HistoryViewModel, and static
 * factories tied to R.layout.history_activity. Overloads without a component forward
 * DataBindingUtil's default component; the others hand off to ViewDataBinding's inflateInternal or
 * bind. A concrete subclass implements setViewModel and fills mViewModel, which getViewModel then
 * returns.
 */
package cn.wandersnail.bleutility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import cn.wandersnail.bleutility.ui.standard.his.HistoryViewModel;

import navovo.blehelper.R;

public abstract class HistoryActivityBinding extends ViewDataBinding {
  @NonNull
  public final ImageView emptyImage;

  @NonNull
  public final RecyclerView historyList;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Null until setViewModel runs; the subclass reads it again on each binding pass.
   */
  @Bindable
  protected HistoryViewModel mViewModel;

  /**
   * The subclass passes 1 as _localFieldCount, which reserves one slot for the observed history
   * LiveData.
   */
  protected HistoryActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView emptyImage, RecyclerView historyList, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyImage = emptyImage;
    this.historyList = historyList;
    this.toolbar = toolbar;
  }

  public abstract void setViewModel(@Nullable HistoryViewModel viewModel);

  @Nullable
  public HistoryViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static HistoryActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static HistoryActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HistoryActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only lends layout parameters, and the caller attaches the
    // returned root view.
    return ViewDataBinding.<HistoryActivityBinding>inflateInternal(inflater, R.layout.history_activity, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static HistoryActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<HistoryActivityBinding>inflateInternal(inflater, R.layout.history_activity, null, false, component);
  }

  public static HistoryActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static HistoryActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on view having been inflated from R.layout.history_activity.
    return (HistoryActivityBinding)bind(component, view, R.layout.history_activity);
  }
}
