/*
 * Holds typed references to the views of activity_web_create_schedule_layout: the schedule editor,
 * a close button and an edit button in the title bar, and the scroll container. The short bind and
 * inflate overloads pass DataBindingUtil.getDefaultComponent() to the deprecated overloads that
 * take a component. Those give this layout id to ViewDataBinding and cast the binding it produces
 * to this type. Its fields differ from the create-schedule binding only in replacing the back
 * button with ibClose and ibEdit.
 */
package com.welbefen.kit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.welbefen.kit.R;
import com.welbefen.kit.agenda.MXEditScheduleView;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarImageButton;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarRelativeLayout;

public abstract class ActivityWebCreateScheduleLayoutBinding extends ViewDataBinding {
    @NonNull
    public final MXEditScheduleView editScheduleContent;
    /**
     * ibClose and ibEdit have the same type, so mixing them up in the constructor would still
     * compile.
     */
    @NonNull
    public final MXThemeTitleBarImageButton ibClose;
    @NonNull
    public final MXThemeTitleBarImageButton ibEdit;
    @NonNull
    public final MXThemeTitleBarRelativeLayout titleBar;
    @NonNull
    public final NestedScrollView translucentLayout;

    /**
     * Called by the subclass with views it has already found. _localFieldCount is the number of
     * observable fields for the base class to track, which is 0 here.
     */
    protected ActivityWebCreateScheduleLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount, MXEditScheduleView editScheduleContent, MXThemeTitleBarImageButton ibClose, MXThemeTitleBarImageButton ibEdit, MXThemeTitleBarRelativeLayout titleBar, NestedScrollView translucentLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.editScheduleContent = editScheduleContent;
        this.ibClose = ibClose;
        this.ibEdit = ibEdit;
        this.titleBar = titleBar;
        this.translucentLayout = translucentLayout;
    }

    /**
     * Wraps an existing tree whose root should come from activity_web_create_schedule_layout,
     * since the lookup is keyed by that id.
     */
    public static ActivityWebCreateScheduleLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * When attachToRoot is false, root may still supply layout parameters for the new tree without
     * becoming its parent.
     */
    @NonNull
    public static ActivityWebCreateScheduleLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityWebCreateScheduleLayoutBinding bind(@NonNull View view, @Nullable Object component) {
        return (ActivityWebCreateScheduleLayoutBinding)ViewDataBinding.bind(component, view, R.layout.activity_web_create_schedule_layout);
    }

    @NonNull
    @Deprecated
    public static ActivityWebCreateScheduleLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (ActivityWebCreateScheduleLayoutBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_web_create_schedule_layout, root, attachToRoot, component);
    }

    /**
     * Inflates detached, with a null root and attachToRoot false.
     */
    @NonNull
    public static ActivityWebCreateScheduleLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The component is passed through to ViewDataBinding.inflateInternal. The default overload
     * above supplies DataBindingUtil.getDefaultComponent().
     */
    @Deprecated
    @NonNull
    public static ActivityWebCreateScheduleLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (ActivityWebCreateScheduleLayoutBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_web_create_schedule_layout, null, false, component);
    }
}
