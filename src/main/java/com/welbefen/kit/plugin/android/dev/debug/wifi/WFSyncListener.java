/*
 * Callbacks through which the helper reports sync steps and sends logs; progress is a percent from
 * 0 to 100, with the file path as msg.
 */
package com.welbefen.kit.plugin.android.dev.debug.wifi;

/**
 * The Wi-Fi debug service's side of a sync with the developer's PC (WebSocketService).
 */
public interface WFSyncListener {

    void startSync(int type);

    void onProgress(int pec, String msg);

    void onConnect();

    void onClosed();

    void onConnectError();

    void onSyncError();

    /** The app package_id has been written to the debug folder and can be started. */
    void onSyncComplete(String packageId);

    /** Sends a line of the running app's log to the PC. */
    void sendLog(String msg);
}
