/*
 * Holds typed references to the views of dialog_face_setting: a root LinearLayout menu, two
 * switches, a radio group with two buttons and an image, a remote-face row, cancel and confirm
 * texts, and two plain spacer views. The overloads without a component use
 * DataBindingUtil.getDefaultComponent() and delegate to the deprecated overloads. Those bind or
 * inflate this layout id through ViewDataBinding and cast the result to this type. Unlike the
 * activity bindings, the root view itself is one of the public fields.
 */
package com.welbefen.kit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.welbefen.kit.R;

/**
 * 人脸设置dialog
 */
public abstract class DialogFaceSettingBinding extends ViewDataBinding {
    /**
     * The root of the layout. It is the same view returned by getRoot().
     */
    @NonNull
    public final LinearLayout faceSettingMenu;
    /**
     * Holds rbNameplate and rbScan, so checking one through the group unchecks the other.
     */
    @NonNull
    public final RadioGroup faceTypeGroup;
    @NonNull
    public final ImageView imageFaceType;
    @NonNull
    public final RelativeLayout layoutRemoteFace;
    @NonNull
    public final RadioButton rbNameplate;
    @NonNull
    public final RadioButton rbScan;
    @NonNull
    public final Switch switchBroadcastLocal;
    @NonNull
    public final Switch switchShowRemote;
    /**
     * The name is used as given in the layout id tv_cacel. Renaming the field alone would not
     * match the id.
     */
    @NonNull
    public final TextView tvCacel;
    @NonNull
    public final TextView tvSure;
    /**
     * viewBottom and viewSpace are typed only as View, so they carry no widget-specific methods.
     */
    @NonNull
    public final View viewBottom;
    @NonNull
    public final View viewSpace;

    /**
     * Twelve views passed in alphabetical order of field name. Several share a type, such as the
     * two switches, the two radio buttons, the two TextViews and the two Views, so a wrong order
     * still compiles.
     */
    protected DialogFaceSettingBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout faceSettingMenu, RadioGroup faceTypeGroup, ImageView imageFaceType, RelativeLayout layoutRemoteFace, RadioButton rbNameplate, RadioButton rbScan, Switch switchBroadcastLocal, Switch switchShowRemote, TextView tvCacel, TextView tvSure, View viewBottom, View viewSpace) {
        super(_bindingComponent, _root, _localFieldCount);
        this.faceSettingMenu = faceSettingMenu;
        this.faceTypeGroup = faceTypeGroup;
        this.imageFaceType = imageFaceType;
        this.layoutRemoteFace = layoutRemoteFace;
        this.rbNameplate = rbNameplate;
        this.rbScan = rbScan;
        this.switchBroadcastLocal = switchBroadcastLocal;
        this.switchShowRemote = switchShowRemote;
        this.tvCacel = tvCacel;
        this.tvSure = tvSure;
        this.viewBottom = viewBottom;
        this.viewSpace = viewSpace;
    }

    /**
     * Expects the root of an already inflated dialog_face_setting, because the lookup uses that
     * layout id.
     */
    public static DialogFaceSettingBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The inflated tree joins root only when attachToRoot is true. A null root means no parent and
     * no parent layout parameters.
     */
    @NonNull
    public static DialogFaceSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static DialogFaceSettingBinding bind(@NonNull View view, @Nullable Object component) {
        return (DialogFaceSettingBinding)ViewDataBinding.bind(component, view, R.layout.dialog_face_setting);
    }

    @NonNull
    @Deprecated
    public static DialogFaceSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (DialogFaceSettingBinding)ViewDataBinding.inflateInternal(inflater, R.layout.dialog_face_setting, root, attachToRoot, component);
    }

    /**
     * Inflates detached, which suits handing the root to a dialog as its content.
     */
    @NonNull
    public static DialogFaceSettingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static DialogFaceSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (DialogFaceSettingBinding)ViewDataBinding.inflateInternal(inflater, R.layout.dialog_face_setting, null, false, component);
    }
}
