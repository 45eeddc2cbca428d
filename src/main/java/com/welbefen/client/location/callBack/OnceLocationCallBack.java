/*
 * Receives the outcome of a single location request; a failure also arrives here, as a nonzero
 * error code.
 */
package com.welbefen.client.location.callBack;

import com.amap.api.location.AMapLocation;

/**
 * The single result of a one-shot location request (error code 0 when it succeeded).
 */
public interface OnceLocationCallBack {
    void onLocationChanged(AMapLocation location);
}
