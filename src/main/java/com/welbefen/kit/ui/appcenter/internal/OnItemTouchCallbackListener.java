/*
 * onMove reports a drag from one position to another; onSwiped reports a swiped position.
 */
package com.welbefen.kit.ui.appcenter.internal;

/**
 * Receives the drags and swipes that TouchCallback sees on the workbench list.
 */
public interface OnItemTouchCallbackListener {

    boolean onMove(int from, int to);

    void onSwiped(int index);
}
