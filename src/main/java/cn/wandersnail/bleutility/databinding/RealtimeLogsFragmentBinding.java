/*
 * Holds typed references to the views of the realtime logs fragment layout and offers inflate and
 * bind factories for that layout. No bindable variable is declared, so it carries no model state;
 * callers read the public view fields and wire them up themselves. Overloads without a component
 * pass DataBindingUtil.getDefaultComponent() to the variant that takes one. Those variants hand
 * R.layout.realtime_logs_fragment to the ViewDataBinding helpers. The concrete subclass in this
 * package locates each view and passes it to the protected constructor.
 */
package cn.wandersnail.bleutility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.wandersnail.widget.textview.ClearEditText;
import cn.wandersnail.widget.textview.RoundTextView;

import navovo.blehelper.R;

public abstract class RealtimeLogsFragmentBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox chkAutoScroll;

  @NonNull
  public final CheckBox chkHideSourceAndTarget;

  @NonNull
  public final CheckBox chkShowWrite;

  @NonNull
  public final View countDivider;

  @NonNull
  public final Guideline countGuideline;

  @NonNull
  public final ClearEditText etFilter;

  @NonNull
  public final ImageView ivFullScreen;

  @NonNull
  public final ImageView ivMenu;

  @NonNull
  public final ImageView ivReceiveIndicator;

  @NonNull
  public final ConstraintLayout layoutCount;

  @NonNull
  public final ConstraintLayout layoutSetting;

  @NonNull
  public final LinearLayout layoutToEnterLogSelectTip;

  /**
   * The subclass supplies this from the view registered under R.id.lv, not from an id of the same
   * name.
   */
  @NonNull
  public final ListView listView;

  @NonNull
  public final View recIndicator;

  @NonNull
  public final View sendIndicator;

  @NonNull
  public final TextView tvFailCount;

  @NonNull
  public final RoundTextView tvGotIt;

  @NonNull
  public final TextView tvRecColon;

  @NonNull
  public final TextView tvReceiveData;

  @NonNull
  public final TextView tvSendColon;

  @NonNull
  public final RoundTextView tvShowEncoding;

  @NonNull
  public final TextView tvSuccessCount;

  /**
   * Only subclasses call this. The observed-field count goes straight to ViewDataBinding, and the
   * subclass passes 0 because nothing here is observed.
   */
  protected RealtimeLogsFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox chkAutoScroll, CheckBox chkHideSourceAndTarget, CheckBox chkShowWrite,
      View countDivider, Guideline countGuideline, ClearEditText etFilter, ImageView ivFullScreen,
      ImageView ivMenu, ImageView ivReceiveIndicator, ConstraintLayout layoutCount,
      ConstraintLayout layoutSetting, LinearLayout layoutToEnterLogSelectTip, ListView listView,
      View recIndicator, View sendIndicator, TextView tvFailCount, RoundTextView tvGotIt,
      TextView tvRecColon, TextView tvReceiveData, TextView tvSendColon,
      RoundTextView tvShowEncoding, TextView tvSuccessCount) {
    super(_bindingComponent, _root, _localFieldCount);
    this.chkAutoScroll = chkAutoScroll;
    this.chkHideSourceAndTarget = chkHideSourceAndTarget;
    this.chkShowWrite = chkShowWrite;
    this.countDivider = countDivider;
    this.countGuideline = countGuideline;
    this.etFilter = etFilter;
    this.ivFullScreen = ivFullScreen;
    this.ivMenu = ivMenu;
    this.ivReceiveIndicator = ivReceiveIndicator;
    this.layoutCount = layoutCount;
    this.layoutSetting = layoutSetting;
    this.layoutToEnterLogSelectTip = layoutToEnterLogSelectTip;
    this.listView = listView;
    this.recIndicator = recIndicator;
    this.sendIndicator = sendIndicator;
    this.tvFailCount = tvFailCount;
    this.tvGotIt = tvGotIt;
    this.tvRecColon = tvRecColon;
    this.tvReceiveData = tvReceiveData;
    this.tvSendColon = tvSendColon;
    this.tvShowEncoding = tvShowEncoding;
    this.tvSuccessCount = tvSuccessCount;
  }

  @NonNull
  public static RealtimeLogsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, using the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static RealtimeLogsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true, the inflated tree is added to root following LayoutInflater rules;
    // when root is given, it also supplies the layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RealtimeLogsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The non-deprecated overloads call into this one or the two-argument variant, so these remain
    // the only paths that reach inflateInternal.
    return ViewDataBinding.<RealtimeLogsFragmentBinding>inflateInternal(inflater, R.layout.realtime_logs_fragment, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static RealtimeLogsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false here match the behaviour of the one-argument inflate.
    return ViewDataBinding.<RealtimeLogsFragmentBinding>inflateInternal(inflater, R.layout.realtime_logs_fragment, null, false, component);
  }

  public static RealtimeLogsFragmentBinding bind(@NonNull View view) {
    // For a view already inflated from this layout; returns the binding for that view.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RealtimeLogsFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is needed because the inherited bind returns a general ViewDataBinding.
    return (RealtimeLogsFragmentBinding)bind(component, view, R.layout.realtime_logs_fragment);
  }
}
