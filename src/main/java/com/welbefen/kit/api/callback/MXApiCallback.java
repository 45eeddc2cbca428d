/*
 * Three events, of which only onFail carries data, an MXError.
 */
package com.welbefen.kit.api.callback;

import com.welbefen.kit.api.bean.MXError;

/**
 * Progress and outcome of a kit call that answers with no data.
 */
public interface MXApiCallback {

    void onLoading();

    void onSuccess();

    void onFail(MXError error);
}
