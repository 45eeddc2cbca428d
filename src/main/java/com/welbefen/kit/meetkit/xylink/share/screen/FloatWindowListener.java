/*
 * A single callback; implementers branch on the int reason code.
 */
package com.welbefen.kit.meetkit.xylink.share.screen;

/**
 * Told when the floating window of a shared screen goes: 0 when the sharing was stopped from it,
 * 1 when only the window was closed.
 */
public interface FloatWindowListener {
    void onWindowRemoved(int reason);
}
