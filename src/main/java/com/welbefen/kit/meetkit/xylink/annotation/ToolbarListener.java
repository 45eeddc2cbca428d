/*
 * Four callbacks of a marking toolbar; onPenSelected and onDrawStarted both carry the pen type
 * together with the colour code current at that moment.
 */
package com.welbefen.kit.meetkit.xylink.annotation;

import com.welbefen.kit.meetkit.xylink.share.whiteboard.message.PenType;

/**
 * Events of a marking toolbar: the pen chosen, marking started or stopped, clear tapped. The
 * colour is the toolbar's code (e.g. {@link BaseWhiteboardToolbar#COLOR_RED}).
 */
public interface ToolbarListener {
    void onClearClicked();

    void onPenSelected(PenType type, int color);

    void onDrawStopped();

    void onDrawStarted(PenType type, int color);
}
