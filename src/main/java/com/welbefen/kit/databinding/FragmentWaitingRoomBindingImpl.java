/*
 * Binds the waiting-room layout, which has no variables. Eight ids map to slots 1 to 8 of a
 * nine-slot array, slot 0 holds the root ConstraintLayout, and the views are passed typed to the
 * superclass. The only state is mDirtyFlags, guarded by synchronized (this). The constructor ends
 * by setting it to 0x1 and requesting a rebind, and executeBindings just clears it.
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

public class FragmentWaitingRoomBindingImpl extends FragmentWaitingRoomBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.fl_top_bar, 1);
    sViewsWithIds.put(R.id.tv_call_number, 2);
    sViewsWithIds.put(R.id.drop_call, 3);
    sViewsWithIds.put(R.id.gl_video, 4);
    sViewsWithIds.put(R.id.v_video_layer, 5);
    sViewsWithIds.put(R.id.tv_waiting_reason, 6);
    sViewsWithIds.put(R.id.ib_waiting_room_mic, 7);
    sViewsWithIds.put(R.id.ib_waiting_room_video, 8);
  }

  // views
  @NonNull
  private final ConstraintLayout mboundView0;

  public FragmentWaitingRoomBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // The count 9 is the highest slot (8) plus one for the root at slot 0.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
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

  private FragmentWaitingRoomBindingImpl(androidx.databinding.DataBindingComponent bindingComponent,
      View root, Object[] bindings) {
    // The arguments follow the superclass field order, so slots are taken out of order: slot 3
    // (drop_call) comes first and slot 1 (fl_top_bar) comes second.
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[3]
        , (android.widget.FrameLayout) bindings[1]
        , (com.valvirex.sdk.otf.OpenGLTextureView) bindings[4]
        , (android.widget.ImageButton) bindings[7]
        , (android.widget.ImageButton) bindings[8]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[6]
        , (android.view.View) bindings[5]
    );
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Runs after the all-ones mDirtyFlags initializer, so the binding starts with exactly 0x1
    // pending and a rebind requested.
    invalidateAll();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // No variables are declared, so nothing is stored, and the method reports true for any id.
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
