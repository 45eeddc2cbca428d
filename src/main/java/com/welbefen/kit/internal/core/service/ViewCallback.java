/*
 * A ServiceCallback under another name for the circle screens, with the same two constructors and
 * no added or overridden behaviour.
 */
package com.welbefen.kit.internal.core.service;

import android.content.Context;

/**
 * The view callback that the circle screens hand to the circle services; it behaves as a
 * ServiceCallback.
 */
public class ViewCallback extends ServiceCallback {

    public ViewCallback(Context context) {
        super(context);
    }

    public ViewCallback(Context context, boolean showProgress, String title, String content) {
        super(context, showProgress, title, content);
    }
}
