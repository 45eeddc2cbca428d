/*
 * Holds typed references to the views of activity_message_forward_detail_layout: a title bar with
 * a left button, a title text and a more button, plus a RecyclerView. The overloads without a
 * component argument use DataBindingUtil.getDefaultComponent() and delegate to the deprecated
 * overloads. Those ask ViewDataBinding to bind or inflate this layout id and cast the binding it
 * returns to this type. Callers reach the views only through the final fields set in the
 * constructor.
 */
package com.welbefen.kit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.skin.MXThemeTextCompoundDrawableTextView;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarImageButton;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarRelativeLayout;

/**
 * The concrete subclass supplies the views and the rebind logic. This type only fixes which views
 * exist and how each one is typed.
 */
public abstract class ActivityMessageForwardDetailLayoutBinding extends ViewDataBinding {
    @NonNull
    public final MXThemeTitleBarImageButton btnMore;
    /**
     * List of the detail items. This binding sets no adapter or layout manager on it.
     */
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final MXThemeTitleBarRelativeLayout title;
    @NonNull
    public final MXThemeTitleBarImageButton titleLeftButton;
    @NonNull
    public final MXThemeTextCompoundDrawableTextView titleName;

    /**
     * Parameter order is alphabetical by field name, not the order of the views in the layout, so
     * callers must match types carefully. btnMore and titleLeftButton share a type and could be
     * swapped without a compile error.
     */
    protected ActivityMessageForwardDetailLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount, MXThemeTitleBarImageButton btnMore, RecyclerView recyclerView, MXThemeTitleBarRelativeLayout title, MXThemeTitleBarImageButton titleLeftButton, MXThemeTextCompoundDrawableTextView titleName) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnMore = btnMore;
        this.recyclerView = recyclerView;
        this.title = title;
        this.titleLeftButton = titleLeftButton;
        this.titleName = titleName;
    }

    /**
     * Expects the root view of an already inflated activity_message_forward_detail_layout, because
     * the lookup uses that layout id.
     */
    public static ActivityMessageForwardDetailLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * root supplies layout parameters for the inflated tree. It is added to root only when
     * attachToRoot is true.
     */
    @NonNull
    public static ActivityMessageForwardDetailLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityMessageForwardDetailLayoutBinding bind(@NonNull View view, @Nullable Object component) {
        return (ActivityMessageForwardDetailLayoutBinding)ViewDataBinding.bind(component, view, R.layout.activity_message_forward_detail_layout);
    }

    @NonNull
    @Deprecated
    public static ActivityMessageForwardDetailLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (ActivityMessageForwardDetailLayoutBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_message_forward_detail_layout, root, attachToRoot, component);
    }

    /**
     * Inflates with no parent and no attach, which suits setContentView or a later manual addView.
     */
    @NonNull
    public static ActivityMessageForwardDetailLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityMessageForwardDetailLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (ActivityMessageForwardDetailLayoutBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_message_forward_detail_layout, null, false, component);
    }
}
