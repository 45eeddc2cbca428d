/*
 * Fills in the message-forward-detail binding. The public constructor lets
 * ViewDataBinding.mapBindings place the root and five id-bearing views into a six-slot array, and
 * the private constructor casts each slot into the parent's fields. The overridden flag methods
 * only track whether a rebind is pending. No variables or observable fields exist, so a rebind
 * changes no view.
 */
package com.welbefen.kit.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.skin.MXThemeTextCompoundDrawableTextView;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarImageButton;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarRelativeLayout;

public class ActivityMessageForwardDetailLayoutBindingImpl extends ActivityMessageForwardDetailLayoutBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slot numbers start at 1 because slot 0 holds the root ConstraintLayout, giving the array
        // size 6 used in mapBindings.
        sViewsWithIds.put(R.id.title, 1);
        sViewsWithIds.put(R.id.title_left_button, 2);
        sViewsWithIds.put(R.id.title_name, 3);
        sViewsWithIds.put(R.id.btn_more, 4);
        sViewsWithIds.put(R.id.recyclerView, 5);
    }

    @NonNull
    private final ConstraintLayout mboundView0;
    /**
     * Starts with all bits set so hasPendingBindings is true until the first executeBindings.
     */
    private long mDirtyFlags = -1L;

    public ActivityMessageForwardDetailLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    /**
     * Only resets the flags. Nothing in this layout is bound to data.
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
        // Any nonzero value counts as pending, and requestRebind queues executeBindings to clear
        // it again.
        synchronized(this) {
            this.mDirtyFlags = 1L;
        }

        this.requestRebind();
    }

    /**
     * Returns true for every id without storing the value, because the layout declares no
     * variables.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    /**
     * Nothing is observed with a local field count of 0, so this is never asked to react to a
     * change.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    private ActivityMessageForwardDetailLayoutBindingImpl(DataBindingComponent didnt_use_bindingComponent, View root, Object[] bindings) {
        // Casts follow the id map: 4 more button, 5 RecyclerView, 1 title bar, 2 left button, 3
        // title text. A view whose class differs from the cast here fails with ClassCastException
        // at construction.
        super(didnt_use_bindingComponent, root, 0, (MXThemeTitleBarImageButton)bindings[4], (RecyclerView)bindings[5], (MXThemeTitleBarRelativeLayout)bindings[1], (MXThemeTitleBarImageButton)bindings[2], (MXThemeTextCompoundDrawableTextView)bindings[3]);
        this.mboundView0 = (ConstraintLayout)bindings[0];
        // Clears the marker tag on the root, and setRootTag then records this binding on root for
        // later lookups.
        this.mboundView0.setTag(null);
        this.setRootTag(root);
        // Requests the first rebind only once all fields are assigned.
        this.invalidateAll();
    }
}
