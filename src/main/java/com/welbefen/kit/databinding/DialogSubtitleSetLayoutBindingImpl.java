/*
 * Builds the concrete binding for the subtitle settings dialog with a single walk of the inflated
 * tree. A static table maps each view id to a slot, mapBindings fills an array of those slots, and
 * the private constructor casts each slot and passes it to the parent in parameter order. No
 * variables or observable fields are bound, so the dirty flag only tracks whether a rebind pass is
 * due. The constructor sets the flag, executeBindings clears it, and hasPendingBindings reads it,
 * all under this object's lock.
 */
package com.welbefen.kit.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.welbefen.kit.R;

public class DialogSubtitleSetLayoutBindingImpl extends DialogSubtitleSetLayoutBinding {

    /**
     * Null, so no slots come from included layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 belongs to the root, so ids are numbered from 1 to 20; for example, the view with
        // id bg_first lands in bindings[3].
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.txtCancel, 1);
        sViewsWithIds.put(R.id.txtSure, 2);
        sViewsWithIds.put(R.id.bg_first, 3);
        sViewsWithIds.put(R.id.tv_my_language, 4);
        sViewsWithIds.put(R.id.rg_my_language, 5);
        sViewsWithIds.put(R.id.my_language_no, 6);
        sViewsWithIds.put(R.id.my_language_chinese, 7);
        sViewsWithIds.put(R.id.my_language_english, 8);
        sViewsWithIds.put(R.id.bg_second, 9);
        sViewsWithIds.put(R.id.tv_subtitle_language, 10);
        sViewsWithIds.put(R.id.rg_subtitle_language, 11);
        sViewsWithIds.put(R.id.rb_subtitle_no, 12);
        sViewsWithIds.put(R.id.rb_subtitle_chinese, 13);
        sViewsWithIds.put(R.id.rb_subtitle_en, 14);
        sViewsWithIds.put(R.id.rb_subtitle_double, 15);
        sViewsWithIds.put(R.id.rg_subtitle_language_land, 16);
        sViewsWithIds.put(R.id.subtitle_no_land, 17);
        sViewsWithIds.put(R.id.subtitle_chinese_land, 18);
        sViewsWithIds.put(R.id.subtitle_english_land, 19);
        sViewsWithIds.put(R.id.subtitle_double_land, 20);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public DialogSubtitleSetLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 21 slots cover the root at 0 and the 20 mapped ids; the count must exceed the highest
        // index used in the table, which is 20.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    private DialogSubtitleSetLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts each slot to the parent's parameter type in alphabetical field order, so
        // bindings[3] comes first as bgFirst, while bindings[1] and bindings[2] come last as
        // txtCancel and txtSure.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[3]
            , (android.view.View) bindings[9]
            , (android.widget.RadioButton) bindings[7]
            , (android.widget.RadioButton) bindings[8]
            , (android.widget.RadioButton) bindings[6]
            , (android.widget.RadioButton) bindings[13]
            , (android.widget.RadioButton) bindings[15]
            , (android.widget.RadioButton) bindings[14]
            , (android.widget.RadioButton) bindings[12]
            , (android.widget.RadioGroup) bindings[5]
            , (android.widget.RadioGroup) bindings[11]
            , (com.welbefen.kit.meetkit.xylink.view.MultiLineRadioGroup) bindings[16]
            , (android.widget.RadioButton) bindings[18]
            , (android.widget.RadioButton) bindings[20]
            , (android.widget.RadioButton) bindings[19]
            , (android.widget.RadioButton) bindings[17]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        // The root is taken from slot 0 because it has no id entry. Clearing its tag drops the
        // layout marker that the mapping used, and setRootTag records this binding on the root
        // view.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the flag and schedules the first rebind pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock guards mDirtyFlags, which hasPendingBindings and executeBindings also read or
        // write.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value counts as pending, including the all-ones value the field starts
            // with.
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
