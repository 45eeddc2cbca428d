/*
 * Binds the date-choice dialog layout, which has no variables. Five ids fill slots 1 to 5, and the
 * root FrameLayout sits in slot 0. The five LinearLayouts are handed to the superclass in its own
 * parameter order. mDirtyFlags is read and written under synchronized (this). It is set to 0x1 at
 * the end of construction and cleared by executeBindings, which binds no expressions.
 */
package com.welbefen.kit.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.welbefen.kit.R;

public class MxDialogFragmentDateChoiseBindingImpl extends MxDialogFragmentDateChoiseBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.ll_today, 1);
    sViewsWithIds.put(R.id.ll_clear_time, 2);
    sViewsWithIds.put(R.id.ll_tomorrow, 3);
    sViewsWithIds.put(R.id.ll_next_monday, 4);
    sViewsWithIds.put(R.id.ll_select_time, 5);
  }

  // views
  @NonNull
  private final FrameLayout mboundView0;

  public MxDialogFragmentDateChoiseBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Six slots cover the root plus the five mapped ids. Moving an id to a slot above 5 would
    // require raising this count too.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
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

  private MxDialogFragmentDateChoiseBindingImpl(
      androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot order differs from argument order here: ll_clear_time in slot 2 goes first, and
    // ll_today in slot 1 goes fourth.
    super(bindingComponent, root, 0
        , (android.widget.LinearLayout) bindings[2]
        , (android.widget.LinearLayout) bindings[4]
        , (android.widget.LinearLayout) bindings[5]
        , (android.widget.LinearLayout) bindings[1]
        , (android.widget.LinearLayout) bindings[3]
    );
    this.mboundView0 = (android.widget.FrameLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Leaves 0x1 pending, so hasPendingBindings reports true until the first executeBindings runs.
    invalidateAll();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are registered, since the count passed is 0, so there are no field
    // changes to react to.
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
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
