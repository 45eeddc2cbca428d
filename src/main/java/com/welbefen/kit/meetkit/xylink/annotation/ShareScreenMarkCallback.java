package com.welbefen.kit.meetkit.xylink.annotation;

import android.content.Context;

/**
 * Adds share-screen events: handing over a context and clear-all. The floating window of a shared
 * screen implements its own events (stop sharing, start / stop marking, close, menu); the marking
 * toolbar's events reach those through the defaults here.
 */
public interface ShareScreenMarkCallback extends MarkCallback {

    void onStopShare();

    void onMarkCleared();

    void onStartMark();

    void onPenEnableChanged(boolean isPenEnable);

    /** The window is closed (sharing goes on); {@code context} is the window's. */
    void onClose(Context context);

    void onStopMark();

    void onShowMenu();

    /** The toolbar gives its context; a shared screen's window has nothing to do with it. */
    default void onContextReady(Context context) {
    }

    default void onClearAll() {
        onMarkCleared();
    }

    @Override
    default void onClearRequested() {
        onMarkCleared();
    }

    @Override
    default void onMarkReset() {
        onStopMark();
    }

    @Override
    default void onMarkStarted() {
        onStartMark();
    }

    @Override
    default void onMarkStopped() {
        onStopMark();
    }

    @Override
    default void onEnableChanged(boolean isEnable) {
        onPenEnableChanged(isEnable);
    }
}
