/*
 * Abstract view binding for the multi-item fast-send screen: it holds @NonNull references to the
 * screen's controls (buttons, check boxes, the interval field, the list, app bar and toolbar) and
 * a bindable MultiFastSendViewModel. Static factories inflate R.layout.multi_fast_send_activity or
 * bind a view already inflated from it, passing DataBindingUtil's default component when the
 * caller gives none. Setting the view model is left to a concrete subclass; getViewModel returns
 * the field that subclass fills.
 */
package cn.wandersnail.bleutility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.wandersnail.bleutility.ui.standard.fastsend.MultiFastSendViewModel;
import cn.wandersnail.widget.textview.RoundButton;

import com.google.android.material.appbar.AppBarLayout;

import navovo.blehelper.R;

public abstract class MultiFastSendActivityBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final RoundButton btnClearScreen;

  @NonNull
  public final RoundButton btnPauseOrResume;

  @NonNull
  public final RoundButton send;

  @NonNull
  public final CheckBox chkAutoScroll;

  @NonNull
  public final CheckBox loop;

  @NonNull
  public final View divider;

  @NonNull
  public final EditText interval;

  @NonNull
  public final TextView labelDelayMs;

  @NonNull
  public final ListView listView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Null until the subclass's setViewModel stores a model.
   */
  @Bindable
  protected MultiFastSendViewModel mViewModel;

  /**
   * View arguments must arrive in this declared order; each is assigned once to a final field, so
   * a binding never points at a different view later.
   */
  protected MultiFastSendActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBar, RoundButton btnClearScreen, RoundButton btnPauseOrResume, RoundButton send,
      CheckBox chkAutoScroll, CheckBox loop, View divider, EditText interval,
      TextView labelDelayMs, ListView listView, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBar = appBar;
    this.btnClearScreen = btnClearScreen;
    this.btnPauseOrResume = btnPauseOrResume;
    this.send = send;
    this.chkAutoScroll = chkAutoScroll;
    this.loop = loop;
    this.divider = divider;
    this.interval = interval;
    this.labelDelayMs = labelDelayMs;
    this.listView = listView;
    this.toolbar = toolbar;
  }

  public abstract void setViewModel(@Nullable MultiFastSendViewModel viewModel);

  @Nullable
  public MultiFastSendViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static MultiFastSendActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MultiFastSendActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MultiFastSendActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, attaching is left to the caller; root still supplies layout
    // parameters.
    return ViewDataBinding.<MultiFastSendActivityBinding>inflateInternal(inflater, R.layout.multi_fast_send_activity, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static MultiFastSendActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root view gets no parent layout parameters here.
    return ViewDataBinding.<MultiFastSendActivityBinding>inflateInternal(inflater, R.layout.multi_fast_send_activity, null, false, component);
  }

  public static MultiFastSendActivityBinding bind(@NonNull View view) {
    // Same as the two-argument overload, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MultiFastSendActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view inflated from R.layout.multi_fast_send_activity.
    return (MultiFastSendActivityBinding)bind(component, view, R.layout.multi_fast_send_activity);
  }
}
