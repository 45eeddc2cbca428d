package com.welbefen.kit.meetkit.xylink.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Keeps the floating-window service while it runs, so the call screen can reach it; a tap on the
 * floating window ends it.
 */
public final class FloatServiceHolder {

    private static final FloatServiceHolder INSTANCE = new FloatServiceHolder();
    private FloatViewController controller;

    public static FloatServiceHolder getInstance() {
        return INSTANCE;
    }

    /** The service came up: its window is made and shown. */
    public synchronized void attach(FloatViewController controller) {
        this.controller = controller;
        if (controller instanceof Context) {
            CallFloatWindowManager.createFloatWindow(((Context) controller).getApplicationContext());
        }
    }

    public synchronized FloatViewController getController() {
        return controller;
    }

    /** Starts the floating window over other apps (the call screen calls this when it goes away). */
    public static void startFloat(Context context) {
        context.startService(new Intent(context, FloatMonkService.class));
    }

    /** The window was tapped: it goes and the service ends; the tap opens the call screen. */
    public synchronized void onFloatClick(Context context) {
        if (controller != null) {
            controller.stop();
            controller = null;
        }
        context.stopService(new Intent(context, FloatMonkService.class));
    }
}
