/*
 * Exposes the Cordova bridge to the page's JavaScript. Each method is marked @JavascriptInterface
 * so that script can call it, and it passes its arguments unchanged to the CordovaBridge given at
 * construction. The bridgeSecret travels with every call, and the IllegalAccessException the
 * bridge may throw passes straight through.
 */
package org.apache.cordova.engine.x5;

import android.webkit.JavascriptInterface;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.ExposedJsApi;
import org.json.JSONException;

/**
 * The object the page's cordova.js calls as _cordovaNative: plugin calls go to the bridge and the
 * answers come back through retrieveJsMessages.
 */
public class X5ExposedJsApi implements ExposedJsApi {

    private final CordovaBridge bridge;

    public X5ExposedJsApi(CordovaBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    @JavascriptInterface
    public String exec(int bridgeSecret, String service, String action, String callbackId, String arguments)
            throws JSONException, IllegalAccessException {
        // The string the bridge returns goes back to the script as the call's immediate result.
        return bridge.jsExec(bridgeSecret, service, action, callbackId, arguments);
    }

    @Override
    @JavascriptInterface
    public void setNativeToJsBridgeMode(int bridgeSecret, int value) throws IllegalAccessException {
        bridge.jsSetNativeToJsBridgeMode(bridgeSecret, value);
    }

    @Override
    @JavascriptInterface
    public String retrieveJsMessages(int bridgeSecret, boolean fromOnlineEvent) throws IllegalAccessException {
        return bridge.jsRetrieveJsMessages(bridgeSecret, fromOnlineEvent);
    }
}
