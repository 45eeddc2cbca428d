/*
 * Fills in the web create-schedule binding. The public constructor has ViewDataBinding.mapBindings
 * fill a six-slot array, the root plus five views listed by id, and the private constructor casts
 * the slots into the parent's fields. The dirty-flag methods answer the base class's rebind
 * requests. With no variables or observable fields, a rebind only clears mDirtyFlags.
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

public class ActivityWebCreateScheduleLayoutBindingImpl extends ActivityWebCreateScheduleLayoutBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slot 0 is the root ConstraintLayout. These five ids fill slots 1 to 5, which is why
        // mapBindings is told 6.
        sViewsWithIds.put(R.id.title_bar, 1);
        sViewsWithIds.put(R.id.ib_close, 2);
        sViewsWithIds.put(R.id.ib_edit, 3);
        sViewsWithIds.put(R.id.translucent_layout, 4);
        sViewsWithIds.put(R.id.edit_schedule_content, 5);
    }

    @NonNull
    private final ConstraintLayout mboundView0;
    /**
     * All bits set at start, so the binding counts as pending until executeBindings runs.
     */
    private long mDirtyFlags = -1L;

    public ActivityWebCreateScheduleLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    /**
     * No expressions to evaluate. Zeroing the flags under the lock is the whole effect.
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
        // Sets the flag before requestRebind so the scheduled pass sees it as pending.
        synchronized(this) {
            this.mDirtyFlags = 1L;
        }

        this.requestRebind();
    }

    /**
     * Any id is accepted and ignored, and true is returned, because no variables are declared.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    /**
     * Always false: nothing is observed, so no field change needs a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    private ActivityWebCreateScheduleLayoutBindingImpl(DataBindingComponent didnt_use_bindingComponent, View root, Object[] bindings) {
        // Slot map: 1 title bar, 2 close button, 3 edit button, 4 scroll view, 5 editor. The
        // parent takes them as editor, close, edit, bar, scroll.
        super(didnt_use_bindingComponent, root, 0, (MXEditScheduleView)bindings[5], (MXThemeTitleBarImageButton)bindings[2], (MXThemeTitleBarImageButton)bindings[3], (MXThemeTitleBarRelativeLayout)bindings[1], (NestedScrollView)bindings[4]);
        this.mboundView0 = (ConstraintLayout)bindings[0];
        // Clears the marker tag on the root, then setRootTag stores this binding on root so it can
        // be looked up later.
        this.mboundView0.setTag(null);
        this.setRootTag(root);
        // Runs last so the first rebind is scheduled only after every field is set.
        this.invalidateAll();
    }
}
