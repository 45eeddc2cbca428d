/*
 * A MediaController subclass that adds nothing. The flag goes straight to MediaController, which
 * shows fast-forward and rewind buttons only when it is true.
 */
package com.welbefen.kit.ui.widget.streamingMedia;

import android.content.Context;
import android.widget.MediaController;

/**
 * The play / pause and seek bar of the streaming video player; fast-forward and rewind buttons
 * only when asked for.
 */
public class LYunVideoController extends MediaController {

    public LYunVideoController(Context context, boolean useFastForward) {
        super(context, useFastForward);
    }
}
