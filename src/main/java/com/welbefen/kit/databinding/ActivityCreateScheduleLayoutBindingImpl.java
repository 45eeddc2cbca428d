/*
 * Fills in the create-schedule binding from an inflated tree. The public constructor has
 * ViewDataBinding.mapBindings walk the root into a five-slot array, and the private constructor
 * casts those slots into the parent's final fields. The dirty-flag methods serve the base class's
 * rebind cycle. The layout declares no variables or observables, so a rebind only resets
 * mDirtyFlags and leaves every view unchanged.
 */
package com.welbefen.kit.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.welbefen.kit.R;
import com.welbefen.kit.agenda.MXEditScheduleView;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarImageButton;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarRelativeLayout;

public class ActivityCreateScheduleLayoutBindingImpl extends ActivityCreateScheduleLayoutBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Each id maps to a slot in the bindings array. Slot 0 is kept for the root
        // ConstraintLayout, which is found through its tag rather than an id, so the array size of
        // 5 is the root plus these four views.
        sViewsWithIds.put(R.id.title_bar, 1);
        sViewsWithIds.put(R.id.ib_back, 2);
        sViewsWithIds.put(R.id.translucent_layout, 3);
        sViewsWithIds.put(R.id.edit_schedule_content, 4);
    }

    @NonNull
    private final ConstraintLayout mboundView0;
    /**
     * -1L sets every bit, so a new binding reports pending bindings until executeBindings first
     * runs.
     */
    private long mDirtyFlags = -1L;

    public ActivityCreateScheduleLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    /**
     * There are no expressions to apply. Clearing the flags under the lock is what makes
     * hasPendingBindings return false afterwards.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            this.mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        // The flag is written inside the same lock that hasPendingBindings reads, and then
        // requestRebind schedules the pending bindings to run.
        synchronized(this) {
            this.mDirtyFlags = 1L;
        }

        this.requestRebind();
    }

    /**
     * No variables exist, so any id and value are ignored and true is returned.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    /**
     * With a local field count of 0 nothing is observed, so no field change ever triggers a
     * rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    private ActivityCreateScheduleLayoutBindingImpl(DataBindingComponent didnt_use_bindingComponent, View root, Object[] bindings) {
        // Slots follow sViewsWithIds: 1 title bar, 2 back button, 3 scroll view, 4 editor. The
        // parent constructor takes them in editor, button, bar, scroll order.
        super(didnt_use_bindingComponent, root, 0, (MXEditScheduleView)bindings[4], (MXThemeTitleBarImageButton)bindings[2], (MXThemeTitleBarRelativeLayout)bindings[1], (NestedScrollView)bindings[3]);
        this.mboundView0 = (ConstraintLayout)bindings[0];
        // Clears the marker tag found on the root. setRootTag then attaches this binding to root
        // so it can be looked up from that view later.
        this.mboundView0.setTag(null);
        this.setRootTag(root);
        // Called last, after every field is set, so the scheduled rebind never sees a half-built
        // binding.
        this.invalidateAll();
    }
}
