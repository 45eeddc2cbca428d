/*
 * Holds one optional listener in a single eagerly created instance. This class never calls the
 * listener, so whoever switches networks must read getListener and skip null.
 */
package com.welbefen.client.community;

import com.welbefen.kit.api.bean.MXNetwork;

/**
 * Tells the host app, when it listens, that the user switched to another network on the "Me" tab.
 */
public class NetworkSwitchDispatcher {

    private static final NetworkSwitchDispatcher instance = new NetworkSwitchDispatcher();

    /**
     * Each setListener call replaces the previous listener; passing null clears it.
     */
    private OnNetworkSwitchListener listener;

    public interface OnNetworkSwitchListener {
        void onNetworkSwitched(MXNetwork network);
    }

    public static NetworkSwitchDispatcher getInstance() {
        return instance;
    }

    public OnNetworkSwitchListener getListener() {
        return listener;
    }

    public void setListener(OnNetworkSwitchListener listener) {
        this.listener = listener;
    }
}
