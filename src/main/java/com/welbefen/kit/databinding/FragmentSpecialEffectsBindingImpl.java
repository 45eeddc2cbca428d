/*
 * Binds the special-effects screen layout. It maps fourteen id-tagged views, plus the root, into a
 * fifteen-slot array and passes them to the superclass as typed views. It also keeps one data
 * variable. The constructor tags the root, marks the binding dirty and requests a rebind.
 * executeBindings only clears the dirty bits, so the views are never written from the data object.
 * Every read and write of mDirtyFlags happens inside synchronized (this).
 */
package com.welbefen.kit.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welbefen.kit.BR;
import com.welbefen.kit.R;

public class FragmentSpecialEffectsBindingImpl extends FragmentSpecialEffectsBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Maps each layout id to its slot in the bindings array, and slot 0 is left for the root.
        // For example, R.id.iv_close lands in slot 12 and is later cast to an ImageButton.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.video_view, 1);
        sViewsWithIds.put(R.id.csl_effects_area, 2);
        sViewsWithIds.put(R.id.v_divider, 3);
        sViewsWithIds.put(R.id.tl_effects, 4);
        sViewsWithIds.put(R.id.ll_tab_virtual_bg, 5);
        sViewsWithIds.put(R.id.ll_tab_beauty, 6);
        sViewsWithIds.put(R.id.ll_tab_filter, 7);
        sViewsWithIds.put(R.id.vp_effects, 8);
        sViewsWithIds.put(R.id.ll_adjust, 9);
        sViewsWithIds.put(R.id.seekbar_view, 10);
        sViewsWithIds.put(R.id.iv_effects_compare, 11);
        sViewsWithIds.put(R.id.iv_close, 12);
        sViewsWithIds.put(R.id.ll_video_flipping, 13);
        sViewsWithIds.put(R.id.sw_video_flipping, 14);
    }

    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentSpecialEffectsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 15 must be one more than the highest slot put in sViewsWithIds (14), or
        // mapBindings would have no room for the last view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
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
            // Setting bit 0x2 alone makes hasPendingBindings return true until executeBindings
            // resets the flags to zero.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    private FragmentSpecialEffectsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow the superclass constructor's parameter order, not the slot order. A
        // slot swapped here either throws ClassCastException or hands the wrong view to a field.
        super(bindingComponent, root, 0
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
                , (android.widget.ImageButton) bindings[12]
                , (android.widget.ImageButton) bindings[11]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
                , (com.welbefen.kit.meetkit.xylink.view.IndicatorTab) bindings[6]
                , (com.welbefen.kit.meetkit.xylink.view.IndicatorTab) bindings[7]
                , (com.welbefen.kit.meetkit.xylink.view.IndicatorTab) bindings[5]
                , (android.widget.LinearLayout) bindings[13]
                , (com.welbefen.kit.meetkit.xylink.view.CustomTextSeekBar) bindings[10]
                , (android.widget.Switch) bindings[14]
                , (android.widget.LinearLayout) bindings[4]
                , (android.view.View) bindings[3]
                , (com.valvirex.sdk.otf.OpenGLTextureView) bindings[1]
                , (com.welbefen.kit.meetkit.xylink.view.ViewPagerNoSlide) bindings[8]
        );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's plain tag. setRootTag then links this binding to root so the binding
        // can be looked up from the view later.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // The mDirtyFlags initializer has already run and set the flags to all ones, because field
        // initializers run right after super returns. invalidateAll then replaces that value with
        // 0x2 and schedules a rebind.
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setData(@Nullable unnamed.SpecialEffectsData Data) {
        // Only stores the reference. No dirty bit is set and no rebind is requested, so nothing in
        // the views changes here.
        this.mData = Data;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // BR.data is the only variable id this binding accepts. Any other id leaves mData
        // untouched and returns false.
        if (BR.data == variableId) {
            // A value of another type throws ClassCastException at this cast, while null is passed
            // through as is.
            setData((unnamed.SpecialEffectsData) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // No view expressions are bound, so executing only marks the binding clean.
            mDirtyFlags = 0;
        }
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
