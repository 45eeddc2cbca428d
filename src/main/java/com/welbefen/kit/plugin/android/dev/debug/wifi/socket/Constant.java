/*
 * Plain mutable statics with no initialiser, so the host stays null and the port 0 until something
 * assigns them.
 */
package com.welbefen.kit.plugin.android.dev.debug.wifi.socket;

/**
 * Where the developer's PC listens for the Wi-Fi debugger (set by WifiDebugActivity).
 */
public class Constant {

    public static String SERVER_HOST;
    public static int SERVER_PORT;
}
