/*
 * Holds typed references to the views of the special-effects layout, including an
 * OpenGLTextureView, three IndicatorTab views, a CustomTextSeekBar, a Switch and a
 * ViewPagerNoSlide. It also holds one bindable variable of type SpecialEffectsData. Instances come
 * from the inflate overloads, which inflate the layout, or from the bind overloads, which wrap an
 * existing root; all of them go through the data-binding library with this layout's id. The
 * variable is set through an abstract setter, so how a new value reaches the views is left to the
 * subclass, while getData returns whatever mData holds.
 */
package com.welbefen.kit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valvirex.sdk.otf.OpenGLTextureView;
import com.welbefen.kit.R;
import com.welbefen.kit.meetkit.xylink.view.CustomTextSeekBar;
import com.welbefen.kit.meetkit.xylink.view.IndicatorTab;
import com.welbefen.kit.meetkit.xylink.view.ViewPagerNoSlide;

import unnamed.SpecialEffectsData;

/**
 * Abstract because setData has no body here, so only a subclass that supplies it can be created.
 */
public abstract class FragmentSpecialEffectsBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout cslEffectsArea;

  @NonNull
  public final ImageButton ivClose;

  @NonNull
  public final ImageButton ivEffectsCompare;

  @NonNull
  public final ConstraintLayout llAdjust;

  @NonNull
  public final IndicatorTab llTabBeauty;

  @NonNull
  public final IndicatorTab llTabFilter;

  @NonNull
  public final IndicatorTab llTabVirtualBg;

  @NonNull
  public final LinearLayout llVideoFlipping;

  @NonNull
  public final CustomTextSeekBar seekbarView;

  @NonNull
  public final Switch swVideoFlipping;

  @NonNull
  public final LinearLayout tlEffects;

  @NonNull
  public final View vDivider;

  @NonNull
  public final OpenGLTextureView videoView;

  @NonNull
  public final ViewPagerNoSlide vpEffects;

  @Bindable
  protected SpecialEffectsData mData;

  /**
   * Parameters follow the alphabetical order of the field names, from cslEffectsArea to vpEffects,
   * so a subclass must pass its views in this order. _localFieldCount goes to the base class.
   */
  protected FragmentSpecialEffectsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout cslEffectsArea, ImageButton ivClose,
      ImageButton ivEffectsCompare, ConstraintLayout llAdjust, IndicatorTab llTabBeauty,
      IndicatorTab llTabFilter, IndicatorTab llTabVirtualBg, LinearLayout llVideoFlipping,
      CustomTextSeekBar seekbarView, Switch swVideoFlipping, LinearLayout tlEffects, View vDivider,
      OpenGLTextureView videoView, ViewPagerNoSlide vpEffects) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cslEffectsArea = cslEffectsArea;
    this.ivClose = ivClose;
    this.ivEffectsCompare = ivEffectsCompare;
    this.llAdjust = llAdjust;
    this.llTabBeauty = llTabBeauty;
    this.llTabFilter = llTabFilter;
    this.llTabVirtualBg = llTabVirtualBg;
    this.llVideoFlipping = llVideoFlipping;
    this.seekbarView = seekbarView;
    this.swVideoFlipping = swVideoFlipping;
    this.tlEffects = tlEffects;
    this.vDivider = vDivider;
    this.videoView = videoView;
    this.vpEffects = vpEffects;
  }

  /**
   * Abstract, so this class never writes mData itself; a value set here takes effect only through
   * the subclass's implementation.
   */
  public abstract void setData(@Nullable SpecialEffectsData data);

  @Nullable
  public SpecialEffectsData getData() {
    return mData;
  }

  /**
   * Uses the default component with no parent, so getRoot() comes back detached.
   */
  @NonNull
  public static FragmentSpecialEffectsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * root and attachToRoot reach the inflater unchanged.
   */
  @NonNull
  public static FragmentSpecialEffectsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Same as the one-argument form, with an explicit component.
   */
  @Deprecated
  @NonNull
  public static FragmentSpecialEffectsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentSpecialEffectsBinding>inflateInternal(inflater, com.welbefen.kit.R.layout.fragment_special_effects, null, false, component);
  }

  /**
   * Wraps an existing root of this layout instead of inflating a new one.
   */
  public static FragmentSpecialEffectsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentSpecialEffectsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentSpecialEffectsBinding>inflateInternal(inflater, com.welbefen.kit.R.layout.fragment_special_effects, root, attachToRoot, component);
  }

  /**
   * Casts the base result, which is typed as ViewDataBinding, to this class.
   */
  @Deprecated
  public static FragmentSpecialEffectsBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (FragmentSpecialEffectsBinding)bind(component, view, com.welbefen.kit.R.layout.fragment_special_effects);
  }
}
