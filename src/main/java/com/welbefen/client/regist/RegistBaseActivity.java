/*
 * Tracks network availability for subclasses by caching a state code read from NetworkStateUtil at
 * creation and updating it from a connectivity broadcast receiver. The receiver is registered in
 * onCreate, unregistered in onDestroy, and reports changes through onNetworkChanged.
 */
package com.welbefen.client.regist;

import android.content.IntentFilter;
import android.os.Bundle;

import com.welbefen.client.RootActivity;
import com.welbefen.client.regist.receiver.NetStateBroadcastReceiver;
import com.welbefen.client.regist.util.NetworkStateUtil;

/**
 * base activity to monitor network state
 *
 */
public class RegistBaseActivity extends RootActivity implements NetStateBroadcastReceiver.NetworkChangeListener {

    /**
     * Cached state code; isNetworkAvailable treats only 0 and 1 as available.
     */
    private int networkState;
    private final NetStateBroadcastReceiver netStateReceiver = new NetStateBroadcastReceiver();

    @Override
    public void onNetworkChanged(int networkState) {
        this.networkState = networkState;
        isNetworkAvailable();
    }

    /**
     * Re-reads the state immediately instead of waiting for a broadcast, then returns whether it
     * counts as available.
     */
    public boolean refreshNetworkState() {
        this.networkState = NetworkStateUtil.getNetworkState(this);
        return this.isNetworkAvailable();
    }

    public boolean isNetworkAvailable() {
        if (networkState == 1 || networkState == 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener and initial state are set before registering, so the first broadcast finds
        // both ready.
        netStateReceiver.setListener(this);
        refreshNetworkState();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(netStateReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(netStateReceiver);
    }

}
