/*
 * Holds typed references to the views of activity_create_schedule_layout: the schedule editor, the
 * back button, the title bar and the scroll container. The static bind and inflate overloads
 * without a component argument pass DataBindingUtil.getDefaultComponent() to the deprecated
 * overloads. Those hand the layout id to ViewDataBinding.bind or inflateInternal and cast the
 * binding that comes back to this type. All four fields are final, so each binding points at one
 * view tree for its whole life.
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

/**
 * 创建日程
 */
public abstract class ActivityCreateScheduleLayoutBinding extends ViewDataBinding {
    @NonNull
    public final MXEditScheduleView editScheduleContent;
    @NonNull
    public final MXThemeTitleBarImageButton ibBack;
    @NonNull
    public final MXThemeTitleBarRelativeLayout titleBar;
    @NonNull
    public final NestedScrollView translucentLayout;

    /**
     * The subclass passes in views it has already found and cast. _localFieldCount is how many
     * observable fields the base class should track, and the implementation passes 0.
     */
    protected ActivityCreateScheduleLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount, MXEditScheduleView editScheduleContent, MXThemeTitleBarImageButton ibBack, MXThemeTitleBarRelativeLayout titleBar, NestedScrollView translucentLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.editScheduleContent = editScheduleContent;
        this.ibBack = ibBack;
        this.titleBar = titleBar;
        this.translucentLayout = translucentLayout;
    }

    /**
     * Wraps a view tree that is already inflated. The view should be the root of
     * activity_create_schedule_layout, because the lookup is keyed by that layout id.
     */
    public static ActivityCreateScheduleLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * With attachToRoot true the new tree is added to root. With a null root nothing is attached.
     */
    @NonNull
    public static ActivityCreateScheduleLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityCreateScheduleLayoutBinding bind(@NonNull View view, @Nullable Object component) {
        return (ActivityCreateScheduleLayoutBinding)ViewDataBinding.bind(component, view, R.layout.activity_create_schedule_layout);
    }

    @NonNull
    @Deprecated
    public static ActivityCreateScheduleLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (ActivityCreateScheduleLayoutBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_create_schedule_layout, root, attachToRoot, component);
    }

    /**
     * Same as the three-argument form with a null root and attachToRoot false, so the returned
     * root view has no parent yet.
     */
    @NonNull
    public static ActivityCreateScheduleLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityCreateScheduleLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (ActivityCreateScheduleLayoutBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_create_schedule_layout, null, false, component);
    }
}
