/*
 * Declares the typed handle for the write_fragment layout: seventeen non-null references to a
 * button, a check box, edit fields, icons, containers and text labels. It declares no bindable
 * variable and no setter, only direct view references. Instances come from inflate, which builds
 * the view tree, or from bind, which wraps a tree that already exists; both resolve the
 * write_fragment layout id before handing off to ViewDataBinding.
 */
package cn.wandersnail.bleutility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.wandersnail.widget.textview.ClearEditText;
import cn.wandersnail.widget.textview.RoundButton;
import cn.wandersnail.widget.textview.RoundTextView;

import navovo.blehelper.R;

public abstract class WriteFragmentBinding extends ViewDataBinding {
  @NonNull
  public final RoundButton btnWrite;

  @NonNull
  public final CheckBox chkLoop;

  @NonNull
  public final ImageView divider;

  @NonNull
  public final ClearEditText etAsciiValue;

  @NonNull
  public final EditText etDelay;

  @NonNull
  public final ClearEditText etHexValue;

  @NonNull
  public final ImageView ivFastSend;

  @NonNull
  public final ImageView ivHistory;

  @NonNull
  public final ImageView ivWriteIndicator;

  @NonNull
  public final FrameLayout layoutEncoding;

  @NonNull
  public final RelativeLayout layoutSettings;

  @NonNull
  public final FrameLayout layoutValue;

  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final RoundTextView tvDefault;

  @NonNull
  public final RoundTextView tvNoResponse;

  @NonNull
  public final RoundTextView tvSigned;

  @NonNull
  public final RoundTextView tvWriteEncoding;

  /**
   * Parameters arrive in the same order as the fields are declared; a subclass passes views it
   * found in the inflated tree, and _localFieldCount goes straight to ViewDataBinding.
   */
  protected WriteFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RoundButton btnWrite, CheckBox chkLoop, ImageView divider, ClearEditText etAsciiValue,
      EditText etDelay, ClearEditText etHexValue, ImageView ivFastSend, ImageView ivHistory,
      ImageView ivWriteIndicator, FrameLayout layoutEncoding, RelativeLayout layoutSettings,
      FrameLayout layoutValue, RelativeLayout rootView, RoundTextView tvDefault,
      RoundTextView tvNoResponse, RoundTextView tvSigned, RoundTextView tvWriteEncoding) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnWrite = btnWrite;
    this.chkLoop = chkLoop;
    this.divider = divider;
    this.etAsciiValue = etAsciiValue;
    this.etDelay = etDelay;
    this.etHexValue = etHexValue;
    this.ivFastSend = ivFastSend;
    this.ivHistory = ivHistory;
    this.ivWriteIndicator = ivWriteIndicator;
    this.layoutEncoding = layoutEncoding;
    this.layoutSettings = layoutSettings;
    this.layoutValue = layoutValue;
    this.rootView = rootView;
    this.tvDefault = tvDefault;
    this.tvNoResponse = tvNoResponse;
    this.tvSigned = tvSigned;
    this.tvWriteEncoding = tvWriteEncoding;
  }

  @NonNull
  public static WriteFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default component, matching the deprecated four-argument overload that takes
    // one explicitly.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static WriteFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates to the two-argument overload, which inflates with no parent and attachToRoot
    // false, so the caller attaches the root itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static WriteFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root and attachToRoot behave as in LayoutInflater.inflate; with attachToRoot true the tree
    // is added to root at once.
    return ViewDataBinding.<WriteFragmentBinding>inflateInternal(inflater, R.layout.write_fragment, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static WriteFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent the root view gets no layout parameters from a container at inflation
    // time.
    return ViewDataBinding.<WriteFragmentBinding>inflateInternal(inflater, R.layout.write_fragment, null, false, component);
  }

  public static WriteFragmentBinding bind(@NonNull View view) {
    // Uses the default component, so an already inflated write_fragment view can be wrapped
    // without extra arguments.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static WriteFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the general binding created for the write_fragment layout id to this type.
    return (WriteFragmentBinding)bind(component, view, R.layout.write_fragment);
  }
}
