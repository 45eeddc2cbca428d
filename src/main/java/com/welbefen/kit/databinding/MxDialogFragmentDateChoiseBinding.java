/*
 * Exposes the five LinearLayout views of the date-choice dialog layout as public final fields. It
 * provides static bind and inflate entry points, all fixed to
 * R.layout.mx_dialog_fragment_date_choise. The short overloads supply the default binding
 * component and forward to the deprecated overloads. Those call the ViewDataBinding helpers and
 * cast the result back to this type.
 */
package com.welbefen.kit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.welbefen.kit.R;

public abstract class MxDialogFragmentDateChoiseBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout llClearTime;

  @NonNull
  public final LinearLayout llNextMonday;

  @NonNull
  public final LinearLayout llSelectTime;

  @NonNull
  public final LinearLayout llToday;

  @NonNull
  public final LinearLayout llTomorrow;

  /**
   * Each view is stored once here. Subclasses must pass the views in this parameter order, which
   * is alphabetical by field rather than layout order.
   */
  protected MxDialogFragmentDateChoiseBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout llClearTime, LinearLayout llNextMonday,
      LinearLayout llSelectTime, LinearLayout llToday, LinearLayout llTomorrow) {
    super(_bindingComponent, _root, _localFieldCount);
    this.llClearTime = llClearTime;
    this.llNextMonday = llNextMonday;
    this.llSelectTime = llSelectTime;
    this.llToday = llToday;
    this.llTomorrow = llTomorrow;
  }

  public static MxDialogFragmentDateChoiseBinding bind(@NonNull View view) {
    // The view passed in must be the root of the date-choice layout, or the cast in the delegate
    // will not hold.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MxDialogFragmentDateChoiseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is true, the inflated layout is added to root. Otherwise root, which may
    // be null, only supplies layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MxDialogFragmentDateChoiseBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    return (MxDialogFragmentDateChoiseBinding)bind(bindingComponent, view, R.layout.mx_dialog_fragment_date_choise);
  }

  @Deprecated
  @NonNull
  public static MxDialogFragmentDateChoiseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return (MxDialogFragmentDateChoiseBinding)inflateInternal(inflater, R.layout.mx_dialog_fragment_date_choise, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static MxDialogFragmentDateChoiseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MxDialogFragmentDateChoiseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Inflates without a parent, so the caller must attach the returned root view itself.
    return (MxDialogFragmentDateChoiseBinding)inflateInternal(inflater, R.layout.mx_dialog_fragment_date_choise, null, false, bindingComponent);
  }
}
