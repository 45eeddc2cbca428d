/*
 * Holds typed references to the seventeen views of the combine-forward dialog layout and offers
 * the static methods that produce them. A caller gets an instance from an inflate overload, which
 * inflates the layout, or from a bind overload, which wraps a view tree that has already been
 * inflated. Each route ends in the data-binding library, which returns the subclass built for this
 * layout after it has passed the looked-up views to the protected constructor. The fields are
 * final and set once, so views can be read as soon as inflate or bind returns, with no
 * findViewById lookup.
 */
package com.welbefen.kit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.kit.R;
import com.welbefen.kit.emoji.EmojiPanel;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.ui.widget.skin.MXThemeTextView;

/**
 * Abstract, so only a subclass that maps views by id can create it; this class carries no binding
 * logic of its own.
 */
public abstract class DialogMessageCombineForwardLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ImageView avatarExpandArrow;

  @NonNull
  public final ConstraintLayout clConversationInfoLayout;

  @NonNull
  public final View dividerLine;

  @NonNull
  public final ConversationEditText etMessageInput;

  @NonNull
  public final FrameLayout flIconContainer;

  @NonNull
  public final ImageView forwardArrow;

  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final LinearLayout llForwardContent;

  @NonNull
  public final EmojiPanel messageSmileyPanel;

  @NonNull
  public final RecyclerView multiSelectAvatarLayout;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final ImageButton smileBtn;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final MXThemeTextView tvConfirm;

  @NonNull
  public final SpannableTextView tvForwardContent;

  @NonNull
  public final MXVariableTextView tvReceiverName;

  @NonNull
  public final MXVariableTextView tvSendTo;

  /**
   * Parameters follow the alphabetical order of the field names, not the position of views in the
   * layout, so a subclass must pass its views in exactly this order. _localFieldCount goes to the
   * base class, which sizes its observable-field listener array by it.
   */
  protected DialogMessageCombineForwardLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView avatarExpandArrow, ConstraintLayout clConversationInfoLayout,
      View dividerLine, ConversationEditText etMessageInput, FrameLayout flIconContainer,
      ImageView forwardArrow, ImageView ivAvatar, LinearLayout llForwardContent,
      EmojiPanel messageSmileyPanel, RecyclerView multiSelectAvatarLayout, ScrollView scrollView,
      ImageButton smileBtn, TextView tvCancel, MXThemeTextView tvConfirm,
      SpannableTextView tvForwardContent, MXVariableTextView tvReceiverName,
      MXVariableTextView tvSendTo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avatarExpandArrow = avatarExpandArrow;
    this.clConversationInfoLayout = clConversationInfoLayout;
    this.dividerLine = dividerLine;
    this.etMessageInput = etMessageInput;
    this.flIconContainer = flIconContainer;
    this.forwardArrow = forwardArrow;
    this.ivAvatar = ivAvatar;
    this.llForwardContent = llForwardContent;
    this.messageSmileyPanel = messageSmileyPanel;
    this.multiSelectAvatarLayout = multiSelectAvatarLayout;
    this.scrollView = scrollView;
    this.smileBtn = smileBtn;
    this.tvCancel = tvCancel;
    this.tvConfirm = tvConfirm;
    this.tvForwardContent = tvForwardContent;
    this.tvReceiverName = tvReceiverName;
    this.tvSendTo = tvSendTo;
  }

  /**
   * Uses the default component and no parent, so the returned root is detached and the caller must
   * add getRoot() to a container itself.
   */
  @NonNull
  public static DialogMessageCombineForwardLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * root and attachToRoot pass through unchanged; as with LayoutInflater, root still supplies
   * layout parameters when attachToRoot is false.
   */
  @NonNull
  public static DialogMessageCombineForwardLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with a null parent and attachToRoot false, the same result as the one-argument
   * overload but with an explicit component.
   */
  @Deprecated
  @NonNull
  public static DialogMessageCombineForwardLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DialogMessageCombineForwardLayoutBinding>inflateInternal(inflater, com.welbefen.kit.R.layout.dialog_message_combine_forward_layout, null, false, component);
  }

  /**
   * Wraps an existing view instead of inflating one; the view must be the root of this same
   * layout.
   */
  public static DialogMessageCombineForwardLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogMessageCombineForwardLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogMessageCombineForwardLayoutBinding>inflateInternal(inflater, com.welbefen.kit.R.layout.dialog_message_combine_forward_layout, root, attachToRoot, component);
  }

  /**
   * The base-class bind is typed as ViewDataBinding, so its result is cast to this class.
   */
  @Deprecated
  public static DialogMessageCombineForwardLayoutBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (DialogMessageCombineForwardLayoutBinding)bind(component, view, com.welbefen.kit.R.layout.dialog_message_combine_forward_layout);
  }
}
