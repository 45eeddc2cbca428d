/*
 * Completion callback for the tab-bar refresh that follows a network switch. After the base class
 * handles the result, both success and failure call refreshAfterSwitch with the target network, so
 * the screen updates either way.
 */
package com.welbefen.client.mine;

import android.content.Context;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.service.ServiceCallback;

class NetworkSwitchCallback extends ServiceCallback {
    final NetworkSwitchListener listener;

    NetworkSwitchCallback(NetworkSwitchListener listener, Context context) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void failure(MXError mxError) {
        super.failure(mxError);
        listener.activity.refreshAfterSwitch(listener.network);
    }

    @Override
    public void success(Object o) {
        super.success(o);
        listener.activity.refreshAfterSwitch(listener.network);
    }
}
