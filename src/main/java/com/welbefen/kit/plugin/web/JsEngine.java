/*
 * Forwards a header JSON string to the web screen's callback, as registered on the WebManager
 * reached through MXUIEngine.
 */
package com.welbefen.kit.plugin.web;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.ui.web.WebManager;

/**
 * Hands a custom-header description (JSON from the page's URL, the app's config or the default) to
 * the open web screen, which lays out its header from it (WebManager.onJSCallback).
 */
public class JsEngine {

    public void requestJS(String headJson) {
        WebManager.onJSCallback callback = MXUIEngine.getInstance().getWebManager().getOnJSCallback();
        // With no callback registered, the JSON is dropped silently.
        if (callback != null) {
            callback.getChangeParam(headJson);
        }
    }
}
