/*
 * Subclasses put their start-up step in execute and report its end through the listener, so the
 * step may finish after execute returns.
 */
package com.welbefen.kit.api.bean;

import android.content.Context;

import com.welbefen.kit.internal.startup.MXAppLauncher.MXTaskExecuteListener;

/**
 * A step that the app launcher runs at start; it tells the listener when it is done or failed.
 */
public abstract class MXLaunchTask {

    public abstract void execute(Context context, MXTaskExecuteListener listener);
}
