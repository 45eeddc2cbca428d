/*
 * One method: the provider answers through the given MXCommonCallBack's onSuccess or mxError.
 */
package com.welbefen.kit.api.callback;

/**
 * Supplied by the host app: gets the current location and hands it (as text) to the callback.
 */
public interface MXLocationProvider {

    void getLocationContent(MXCommonCallBack callBack, boolean needAddress);
}
