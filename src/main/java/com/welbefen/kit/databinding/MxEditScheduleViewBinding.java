/*
 * Exposes the three views of the schedule-editing layout as public final fields: an
 * MXCopyInterceptEditText, an ImageButton and a TextView. It offers static bind and inflate entry
 * points, all fixed to R.layout.mx_edit_schedule_view. Each short overload fills in the default
 * component and forwards to a deprecated overload. That overload calls the ViewDataBinding helper
 * and casts the returned binding.
 */
package com.welbefen.kit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.welbefen.kit.R;
import com.welbefen.kit.agenda.MXCopyInterceptEditText;

public abstract class MxEditScheduleViewBinding extends ViewDataBinding {
  @NonNull
  public final MXCopyInterceptEditText etScheduleContent;

  @NonNull
  public final ImageButton ibConfirm;

  @NonNull
  public final TextView tvScheduleTime;

  /**
   * Subclasses supply the views already cast from their bindings array. Each view is assigned once
   * here and never replaced.
   */
  protected MxEditScheduleViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MXCopyInterceptEditText etScheduleContent, ImageButton ibConfirm,
      TextView tvScheduleTime) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etScheduleContent = etScheduleContent;
    this.ibConfirm = ibConfirm;
    this.tvScheduleTime = tvScheduleTime;
  }

  public static MxEditScheduleViewBinding bind(@NonNull View view) {
    // The view must be the root of mx_edit_schedule_view for the cast in the delegate to succeed.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MxEditScheduleViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MxEditScheduleViewBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    return (MxEditScheduleViewBinding)bind(bindingComponent, view, R.layout.mx_edit_schedule_view);
  }

  @Deprecated
  @NonNull
  public static MxEditScheduleViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // attachToRoot decides whether the inflated root is added to root. When it is false, root only
    // shapes the layout params.
    return (MxEditScheduleViewBinding)inflateInternal(inflater, R.layout.mx_edit_schedule_view, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static MxEditScheduleViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MxEditScheduleViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Passes a null parent and false, so the returned root is detached and gets no parent layout
    // params.
    return (MxEditScheduleViewBinding)inflateInternal(inflater, R.layout.mx_edit_schedule_view, null, false, bindingComponent);
  }
}
