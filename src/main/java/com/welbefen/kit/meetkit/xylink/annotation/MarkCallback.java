/*
 * Reports marking events: clear requests, reset, drawing start and stop, and enable changes.
 */
package com.welbefen.kit.meetkit.xylink.annotation;

public interface MarkCallback {


    void onClearRequested();

    void onMarkReset();

    void onMarkStarted();
    void onMarkStopped();

    void onEnableChanged(boolean isEnable);
}
