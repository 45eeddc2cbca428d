/*
 * FloatServiceHolder keeps one implementation and calls its stop when the floating window is
 * tapped.
 */
package com.welbefen.kit.meetkit.xylink.utils;

/**
 * What the call screen asks of the floating call window while it is minimised.
 */
public interface FloatViewController {
    void show();

    void stop();

    boolean isShowing();

    /** Shows the call's running time (seconds). */
    void refresh(int callTime);

    void close();
}
