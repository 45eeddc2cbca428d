/*
 * Passes each connectivity broadcast on, as the 0 / 1 / -1 state NetworkStateUtil computes, to a
 * single listener.
 */
package com.welbefen.client.regist.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welbefen.client.regist.util.NetworkStateUtil;

/**
 * Tells its listener the new connection state whenever connectivity changes.
 */
public class NetStateBroadcastReceiver extends BroadcastReceiver {

    public interface NetworkChangeListener {
        void onNetworkChanged(int networkState);
    }

    private NetworkChangeListener listener;

    public void setListener(NetworkChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before setListener, or after the listener was set to null, are
        // dropped.
        if (listener != null) {
            listener.onNetworkChanged(NetworkStateUtil.getNetworkState(context));
        }
    }
}
