/*
 * Fills in the face-setting dialog binding. The public constructor has ViewDataBinding.mapBindings
 * spread the root and eleven id-bearing views over a twelve-slot array, and the private
 * constructor casts each slot into the parent's fields. The dirty-flag methods only record whether
 * a rebind is pending. The root LinearLayout is a public field here, so there is no separate
 * private root field, and a rebind changes no view.
 */
package com.welbefen.kit.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.welbefen.kit.R;

public class DialogFaceSettingBindingImpl extends DialogFaceSettingBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Ids take slots 1 to 11 in this order. Slot 0 is the root LinearLayout, found by its tag,
        // which makes the array size 12.
        sViewsWithIds.put(R.id.tv_cacel, 1);
        sViewsWithIds.put(R.id.tv_sure, 2);
        sViewsWithIds.put(R.id.switch_broadcast_local, 3);
        sViewsWithIds.put(R.id.switch_show_remote, 4);
        sViewsWithIds.put(R.id.view_space, 5);
        sViewsWithIds.put(R.id.layout_remote_face, 6);
        sViewsWithIds.put(R.id.face_type_group, 7);
        sViewsWithIds.put(R.id.rb_nameplate, 8);
        sViewsWithIds.put(R.id.rb_scan, 9);
        sViewsWithIds.put(R.id.image_face_type, 10);
        sViewsWithIds.put(R.id.view_bottom, 11);
    }

    /**
     * -1L marks everything dirty so the first hasPendingBindings is true.
     */
    private long mDirtyFlags = -1L;

    public DialogFaceSettingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    /**
     * Clears the flags only. There are no expressions or listeners to apply.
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
        // Sets a nonzero flag and then requestRebind schedules executeBindings to clear it.
        synchronized(this) {
            this.mDirtyFlags = 1L;
        }

        this.requestRebind();
    }

    /**
     * No variables are declared, so the value is dropped and true is returned for any id.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    /**
     * Nothing is observed with a local field count of 0, so this always reports no change.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    private DialogFaceSettingBindingImpl(DataBindingComponent didnt_use_bindingComponent, View root, Object[] bindings) {
        // Slot 0 becomes faceSettingMenu. The rest follow the id map, for example 7 the radio
        // group, 10 the image, 1 and 2 cancel and confirm, and 11 and 5 the bottom and spacer
        // views.
        super(didnt_use_bindingComponent, root, 0, (LinearLayout)bindings[0], (RadioGroup)bindings[7], (ImageView)bindings[10], (RelativeLayout)bindings[6], (RadioButton)bindings[8], (RadioButton)bindings[9], (Switch)bindings[3], (Switch)bindings[4], (TextView)bindings[1], (TextView)bindings[2], (View)bindings[11], (View)bindings[5]);
        // The root's marker tag is cleared through the public field, since no private root field
        // exists. setRootTag then ties this binding to root.
        this.faceSettingMenu.setTag(null);
        this.setRootTag(root);
        // Schedules the first rebind after every field has been assigned.
        this.invalidateAll();
    }

}
