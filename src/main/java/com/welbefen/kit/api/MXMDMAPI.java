/*
 * Device controls that a device-management host app exposes: switching the camera, locking now
 * with a password, setting a lock timeout in milliseconds, and ringing.
 */
package com.welbefen.kit.api;

import android.content.Context;

/**
 * Device operations of a device-management host app.
 */
public interface MXMDMAPI {

    boolean getCameraDisabled(Context context);

    void setCameraDisabled(Context context, boolean disabled);

    void lockNow(Context context, String password);

    void setMaximumTimeToLock(Context context, int millis);

    void ringDevice(Context context);
}
