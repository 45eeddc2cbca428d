/*
 * Toolbar events plus clear-all and a request for the drawing view's context.
 */
package com.welbefen.kit.meetkit.xylink.annotation;

public interface ShareScreenMarkListener extends ToolbarListener {
    void onClearAllClicked();

    void onContextRequired();

}
