/*
 * Callbacks for connection changes and log lines shown by the debug screen.
 */
package com.welbefen.kit.plugin.android.dev.debug.wifi;

/**
 * Shows the state of the Wi-Fi debug connection and its log (WifiDebugActivity).
 */
public interface WFStatusInfoListener {

    void connected();

    void disconnect();

    void reconnect();

    void printLog(String log);
}
