/*
 * Builds the concrete binding for the combine-forward dialog by walking the inflated view tree
 * once. The walk collects views by id into an array and hands them to the parent constructor. A
 * static table maps each view id to a slot in that array, and the private constructor casts each
 * slot to the type of its field. No variables or observable fields are bound, so the dirty flag
 * only records a single pending state: the constructor sets it, the library's rebind pass calls
 * executeBindings to clear it, and hasPendingBindings reports whether that pass is still
 * outstanding.
 */
package com.welbefen.kit.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.welbefen.kit.R;

public class DialogMessageCombineForwardLayoutBindingImpl extends DialogMessageCombineForwardLayoutBinding {

    /**
     * Null, so mapBindings fills no slots from included layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is kept for the root, so ids start at 1; mapBindings uses this table to place,
        // for example, the view with id avatar_expand_arrow into bindings[6].
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.scrollView, 1);
        sViewsWithIds.put(R.id.tv_send_to, 2);
        sViewsWithIds.put(R.id.cl_conversation_info_layout, 3);
        sViewsWithIds.put(R.id.iv_avatar, 4);
        sViewsWithIds.put(R.id.tv_receiver_name, 5);
        sViewsWithIds.put(R.id.avatar_expand_arrow, 6);
        sViewsWithIds.put(R.id.multi_select_avatar_layout, 7);
        sViewsWithIds.put(R.id.divider_line, 8);
        sViewsWithIds.put(R.id.ll_forward_content, 9);
        sViewsWithIds.put(R.id.tv_forward_content, 10);
        sViewsWithIds.put(R.id.forward_arrow, 11);
        sViewsWithIds.put(R.id.et_message_input, 12);
        sViewsWithIds.put(R.id.tv_cancel, 13);
        sViewsWithIds.put(R.id.tv_confirm, 14);
        sViewsWithIds.put(R.id.fl_icon_container, 15);
        sViewsWithIds.put(R.id.smileBtn, 16);
        sViewsWithIds.put(R.id.message_smiley_panel, 17);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public DialogMessageCombineForwardLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Asks for 18 slots: the root at 0 plus 17 ids at 1 to 17. A smaller count would leave the
        // highest slot, message_smiley_panel at 17, outside the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private DialogMessageCombineForwardLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 local fields, then casts each slot to the parent's parameter type in the
        // parent's order, so bindings[6] comes first and becomes avatarExpandArrow.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (android.view.View) bindings[8]
            , (com.welbefen.kit.internal.common.view.ConversationEditText) bindings[12]
            , (android.widget.FrameLayout) bindings[15]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.LinearLayout) bindings[9]
            , (com.welbefen.kit.emoji.EmojiPanel) bindings[17]
            , (androidx.recyclerview.widget.RecyclerView) bindings[7]
            , (android.widget.ScrollView) bindings[1]
            , (android.widget.ImageButton) bindings[16]
            , (android.widget.TextView) bindings[13]
            , (com.welbefen.kit.ui.widget.skin.MXThemeTextView) bindings[14]
            , (com.welbefen.kit.internal.common.view.SpannableTextView) bindings[10]
            , (com.welbefen.kit.ui.widget.MXVariableTextView) bindings[5]
            , (com.welbefen.kit.ui.widget.MXVariableTextView) bindings[2]
            );
        // The root has no entry in the id table, so it is taken from slot 0. Clearing its tag
        // removes the layout marker that the mapping read, and setRootTag then stores this binding
        // on the root so it can be found again from the view.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding as pending and schedules the first rebind pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
