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

/**
 * Binding for the layout write_fragment. It holds view references only: there are no variables,
 * and no setter is declared here.
 */
public abstract class WriteFragmentBinding extends ViewDataBinding {
  @NonNull
  public final RoundButton sendButton;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final ImageView clearIcon;

  @NonNull
  public final ClearEditText addressEdit;

  @NonNull
  public final EditText dataEdit;

  @NonNull
  public final ClearEditText uuidEdit;

  @NonNull
  public final ImageView addIcon;

  @NonNull
  public final ImageView deleteIcon;

  @NonNull
  public final ImageView moveIcon;

  @NonNull
  public final FrameLayout typeLayout;

  @NonNull
  public final RelativeLayout formatLayout;

  @NonNull
  public final FrameLayout repeatLayout;

  @NonNull
  public final RelativeLayout sendLayout;

  @NonNull
  public final RoundTextView hexButton;

  @NonNull
  public final RoundTextView asciiButton;

  @NonNull
  public final RoundTextView clearButton;

  @NonNull
  public final RoundTextView saveButton;

  /**
   * The subclass supplies every view in this parameter order. Reordering the parameters would
   * assign views to the wrong fields, and because several share a type, nothing would fail at
   * compile time.
   */
  protected WriteFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RoundButton sendButton, CheckBox checkBox, ImageView clearIcon, ClearEditText addressEdit,
      EditText dataEdit, ClearEditText uuidEdit, ImageView addIcon, ImageView deleteIcon,
      ImageView moveIcon, FrameLayout typeLayout, RelativeLayout formatLayout,
      FrameLayout repeatLayout, RelativeLayout sendLayout, RoundTextView hexButton,
      RoundTextView asciiButton, RoundTextView clearButton, RoundTextView saveButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.sendButton = sendButton;
    this.checkBox = checkBox;
    this.clearIcon = clearIcon;
    this.addressEdit = addressEdit;
    this.dataEdit = dataEdit;
    this.uuidEdit = uuidEdit;
    this.addIcon = addIcon;
    this.deleteIcon = deleteIcon;
    this.moveIcon = moveIcon;
    this.typeLayout = typeLayout;
    this.formatLayout = formatLayout;
    this.repeatLayout = repeatLayout;
    this.sendLayout = sendLayout;
    this.hexButton = hexButton;
    this.asciiButton = asciiButton;
    this.clearButton = clearButton;
    this.saveButton = saveButton;
  }

  @NonNull
  public static WriteFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static WriteFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached and leaves the parent null, so the caller must attach the root itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static WriteFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Uses the same layout id that bind checks, so each overload yields the same binding type.
    return ViewDataBinding.<WriteFragmentBinding>inflateInternal(inflater, R.layout.write_fragment, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static WriteFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<WriteFragmentBinding>inflateInternal(inflater, R.layout.write_fragment, null, false, component);
  }

  public static WriteFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static WriteFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of write_fragment, or the cast fails.
    return (WriteFragmentBinding)bind(component, view, R.layout.write_fragment);
  }
}
