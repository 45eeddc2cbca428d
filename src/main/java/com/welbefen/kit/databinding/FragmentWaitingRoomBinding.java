/*
 * Exposes the eight id-tagged views of the waiting-room layout as public final fields. It also
 * offers static bind and inflate entry points, and all of them use R.layout.fragment_waiting_room.
 * The non-deprecated overloads fill in DataBindingUtil.getDefaultComponent() and delegate to the
 * deprecated ones. Those call the ViewDataBinding helpers and cast the result to this type.
 * Instances are built only by subclasses through the protected constructor, which stores each view
 * once.
 */
package com.welbefen.kit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valvirex.sdk.otf.OpenGLTextureView;
import com.welbefen.kit.R;

public abstract class FragmentWaitingRoomBinding extends ViewDataBinding {
  @NonNull
  public final TextView dropCall;

  @NonNull
  public final FrameLayout flTopBar;

  @NonNull
  public final OpenGLTextureView glVideo;

  @NonNull
  public final ImageButton ibWaitingRoomMic;

  @NonNull
  public final ImageButton ibWaitingRoomVideo;

  @NonNull
  public final TextView tvCallNumber;

  @NonNull
  public final TextView tvWaitingReason;

  @NonNull
  public final View vVideoLayer;

  /**
   * _localFieldCount tells the base class how many observable fields to track. Subclasses pass the
   * views already cast from their bindings array, in this parameter order.
   */
  protected FragmentWaitingRoomBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView dropCall, FrameLayout flTopBar, OpenGLTextureView glVideo,
      ImageButton ibWaitingRoomMic, ImageButton ibWaitingRoomVideo, TextView tvCallNumber,
      TextView tvWaitingReason, View vVideoLayer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dropCall = dropCall;
    this.flTopBar = flTopBar;
    this.glVideo = glVideo;
    this.ibWaitingRoomMic = ibWaitingRoomMic;
    this.ibWaitingRoomVideo = ibWaitingRoomVideo;
    this.tvCallNumber = tvCallNumber;
    this.tvWaitingReason = tvWaitingReason;
    this.vVideoLayer = vVideoLayer;
  }

  public static FragmentWaitingRoomBinding bind(@NonNull View view) {
    // Binds a view that is already inflated. The view must come from fragment_waiting_room,
    // because the result is cast to this type.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentWaitingRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is false, root only supplies layout params and the new view is not added
    // to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentWaitingRoomBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    return (FragmentWaitingRoomBinding)bind(bindingComponent, view, R.layout.fragment_waiting_room);
  }

  @Deprecated
  @NonNull
  public static FragmentWaitingRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return (FragmentWaitingRoomBinding)inflateInternal(inflater, R.layout.fragment_waiting_room, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static FragmentWaitingRoomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentWaitingRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Passes a null parent and attachToRoot false. The inflated root therefore has no parent
    // layout params, and the caller must add it to a container.
    return (FragmentWaitingRoomBinding)inflateInternal(inflater, R.layout.fragment_waiting_room, null, false, bindingComponent);
  }
}
