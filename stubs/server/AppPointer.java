// Part of the stand-in server (stubs/server) that replaces the app's own server in runs and tests: points the app at a running stand-in.
package server;

import android.content.Context;

import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;

/**
 * Sets the encrypted preference sdp_http_host_config, which MXKit.initDBData hands to
 * MXKitConfiguration.switchHttpServerConfig, to the stand-in's address; call it before MXKit
 * starts (before the Application's onCreate reaches MXKit.init, or before a restart of it). The
 * broker address comes to the app in the login answer (mqtt_url).
 */
public final class AppPointer {
    private AppPointer() {
    }

    public static void pointAppAt(Context context, StandInServer server) {
        MXPreferenceEngine.getInstance(context).saveHttpServerConfig(server.getHttpUrl());
    }
}
