/*
 * onResult carries the reply as a JSON string, separate from onSuccess. The nested
 * SimpleJsonCallback can be extended to override only the events needed.
 */
package com.welbefen.kit.api.callback;

import com.welbefen.kit.api.bean.MXError;

/**
 * Progress and result of a kit call that answers with JSON text.
 */
public interface MXJsonCallBack {

    void onLoading();

    void onSuccess();

    void onResult(String json);

    void onFail(MXError error);

    /** Ignores every event. */
    class SimpleJsonCallback implements MXJsonCallBack {

        @Override
        public void onLoading() {
        }

        @Override
        public void onSuccess() {
        }

        @Override
        public void onResult(String json) {
        }

        @Override
        public void onFail(MXError error) {
        }
    }
}
