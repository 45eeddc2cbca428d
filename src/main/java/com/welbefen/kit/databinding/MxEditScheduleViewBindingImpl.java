/*
 * Binds the schedule-editing layout, which has no variables. Three ids map to slots 1 to 3, the
 * root ConstraintLayout is slot 0, and the typed views go to the superclass. Construction tags the
 * root, sets mDirtyFlags to 0x1 and requests a rebind. executeBindings then clears the flags under
 * the same lock that hasPendingBindings uses to read them.
 */
package com.welbefen.kit.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.welbefen.kit.R;

public class MxEditScheduleViewBindingImpl extends MxEditScheduleViewBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.et_schedule_content, 1);
    sViewsWithIds.put(R.id.tv_schedule_time, 2);
    sViewsWithIds.put(R.id.ib_confirm, 3);
  }

  // views
  @NonNull
  private final ConstraintLayout mboundView0;

  public MxEditScheduleViewBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Four slots cover the root and the three mapped ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  private MxEditScheduleViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent,
      View root, Object[] bindings) {
    // The edit text comes from slot 1, the ImageButton from slot 3 and the TextView from slot 2,
    // matching the superclass parameter order.
    super(bindingComponent, root, 0
        , (com.welbefen.kit.agenda.MXCopyInterceptEditText) bindings[1]
        , (android.widget.ImageButton) bindings[3]
        , (android.widget.TextView) bindings[2]
    );
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Replaces the all-ones initial value with 0x1 and schedules the first rebind.
    invalidateAll();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Returns true for any id, even though no variable is stored.
    return true;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
