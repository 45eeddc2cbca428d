package com.welbefen.kit.meetkit.xylink.annotation;

import android.content.Context;

/**
 * Adds share-screen events: handing over a context and clear-all.
 */
public interface ShareScreenMarkCallback extends MarkCallback {


    void onContextReady(Context context);

    void onClearAll();
}
