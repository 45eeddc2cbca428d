/*
 * Holds typed references to the twenty views of the subtitle settings dialog layout: two
 * background views, four text views, three radio groups (one of them a MultiLineRadioGroup) and
 * eleven radio buttons. A caller obtains an instance only through the inflate overloads, which
 * inflate the layout, or the bind overloads, which wrap an existing view tree. Each overload
 * passes its call to the data-binding library with this layout's id, and the library returns the
 * subclass after it has passed the found views to the protected constructor. Because the fields
 * are final, every view reference is fixed once construction finishes.
 */
package com.welbefen.kit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.welbefen.kit.R;
import com.welbefen.kit.meetkit.xylink.view.MultiLineRadioGroup;

/**
 * Abstract, so only a subclass that locates each view can create it; this class carries no binding
 * logic.
 */
public abstract class DialogSubtitleSetLayoutBinding extends ViewDataBinding {
  @NonNull
  public final View bgFirst;

  @NonNull
  public final View bgSecond;

  @NonNull
  public final RadioButton myLanguageChinese;

  @NonNull
  public final RadioButton myLanguageEnglish;

  @NonNull
  public final RadioButton myLanguageNo;

  @NonNull
  public final RadioButton rbSubtitleChinese;

  @NonNull
  public final RadioButton rbSubtitleDouble;

  @NonNull
  public final RadioButton rbSubtitleEn;

  @NonNull
  public final RadioButton rbSubtitleNo;

  @NonNull
  public final RadioGroup rgMyLanguage;

  @NonNull
  public final RadioGroup rgSubtitleLanguage;

  @NonNull
  public final MultiLineRadioGroup rgSubtitleLanguageLand;

  @NonNull
  public final RadioButton subtitleChineseLand;

  @NonNull
  public final RadioButton subtitleDoubleLand;

  @NonNull
  public final RadioButton subtitleEnglishLand;

  @NonNull
  public final RadioButton subtitleNoLand;

  @NonNull
  public final TextView tvMyLanguage;

  @NonNull
  public final TextView tvSubtitleLanguage;

  @NonNull
  public final TextView txtCancel;

  @NonNull
  public final TextView txtSure;

  /**
   * Parameters follow the alphabetical order of the field names, from bgFirst first to txtSure
   * last, not the order of views in the layout. A subclass must therefore match this list position
   * by position, or it would hand a view to the wrong field. _localFieldCount goes to the base
   * class, which sizes its listener array by it.
   */
  protected DialogSubtitleSetLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, View bgFirst, View bgSecond, RadioButton myLanguageChinese,
      RadioButton myLanguageEnglish, RadioButton myLanguageNo, RadioButton rbSubtitleChinese,
      RadioButton rbSubtitleDouble, RadioButton rbSubtitleEn, RadioButton rbSubtitleNo,
      RadioGroup rgMyLanguage, RadioGroup rgSubtitleLanguage,
      MultiLineRadioGroup rgSubtitleLanguageLand, RadioButton subtitleChineseLand,
      RadioButton subtitleDoubleLand, RadioButton subtitleEnglishLand, RadioButton subtitleNoLand,
      TextView tvMyLanguage, TextView tvSubtitleLanguage, TextView txtCancel, TextView txtSure) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bgFirst = bgFirst;
    this.bgSecond = bgSecond;
    this.myLanguageChinese = myLanguageChinese;
    this.myLanguageEnglish = myLanguageEnglish;
    this.myLanguageNo = myLanguageNo;
    this.rbSubtitleChinese = rbSubtitleChinese;
    this.rbSubtitleDouble = rbSubtitleDouble;
    this.rbSubtitleEn = rbSubtitleEn;
    this.rbSubtitleNo = rbSubtitleNo;
    this.rgMyLanguage = rgMyLanguage;
    this.rgSubtitleLanguage = rgSubtitleLanguage;
    this.rgSubtitleLanguageLand = rgSubtitleLanguageLand;
    this.subtitleChineseLand = subtitleChineseLand;
    this.subtitleDoubleLand = subtitleDoubleLand;
    this.subtitleEnglishLand = subtitleEnglishLand;
    this.subtitleNoLand = subtitleNoLand;
    this.tvMyLanguage = tvMyLanguage;
    this.tvSubtitleLanguage = tvSubtitleLanguage;
    this.txtCancel = txtCancel;
    this.txtSure = txtSure;
  }

  /**
   * Uses the default binding component and no parent, so the caller must attach getRoot() to a
   * container itself.
   */
  @NonNull
  public static DialogSubtitleSetLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Hands root and attachToRoot to the inflater unchanged; when attachToRoot is false, root is
   * used only for layout parameters.
   */
  @NonNull
  public static DialogSubtitleSetLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Equivalent to the one-argument overload but with an explicit component; parent is null and
   * nothing is attached.
   */
  @Deprecated
  @NonNull
  public static DialogSubtitleSetLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Every inflate route ends here or in the four-argument overload, both naming the same layout
    // id.
    return ViewDataBinding.<DialogSubtitleSetLayoutBinding>inflateInternal(inflater, com.welbefen.kit.R.layout.dialog_subtitle_set_layout, null, false, component);
  }

  /**
   * Binds an already inflated view, which must be the root of this layout, using the default
   * component.
   */
  public static DialogSubtitleSetLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogSubtitleSetLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogSubtitleSetLayoutBinding>inflateInternal(inflater, com.welbefen.kit.R.layout.dialog_subtitle_set_layout, root, attachToRoot, component);
  }

  /**
   * The base bind returns a ViewDataBinding, so the result is cast to this class.
   */
  @Deprecated
  public static DialogSubtitleSetLayoutBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (DialogSubtitleSetLayoutBinding)bind(component, view, com.welbefen.kit.R.layout.dialog_subtitle_set_layout);
  }
}
