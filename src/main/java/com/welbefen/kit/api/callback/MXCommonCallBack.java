/*
 * Both methods take Object, so receivers must check the type before casting.
 */
package com.welbefen.kit.api.callback;

/**
 * Result of a kit API call: onSuccess with the result, mxError with what went wrong (an MXError,
 * a message or null).
 */
public interface MXCommonCallBack {

    void onSuccess(Object result);

    void mxError(Object error);
}
