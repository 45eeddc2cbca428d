/*
 * MXHardCodePipeEvent calls onComplete after its runnable; onFail carries an MXError.
 */
package com.welbefen.kit.api.callback;

import com.welbefen.kit.api.bean.MXError;

/**
 * Told when a pipe event has run, or has failed.
 */
public interface MXPipeEventCallBack {

    void onComplete();

    void onFail(MXError error);
}
