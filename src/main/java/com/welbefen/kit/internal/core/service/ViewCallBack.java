/*
 * A ServiceCallback under another name, with the same two constructors and no added or overridden
 * behaviour.
 */
package com.welbefen.kit.internal.core.service;

import android.content.Context;

/**
 * The view callback that the conversation, app-centre and device services take; it behaves as
 * a ServiceCallback.
 */
public class ViewCallBack extends ServiceCallback {

    public ViewCallBack(Context context) {
        super(context);
    }

    public ViewCallBack(Context context, boolean showProgress, String title, String content) {
        super(context, showProgress, title, content);
    }
}
