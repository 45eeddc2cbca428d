package org.apache.cordova.engine;

import org.apache.cordova.CordovaWebViewEngine;

/**
 * The app's web view engines: the Cordova engine plus forward history, reload and the zoom
 * settings that the web screen changes at run time.
 */
public interface MXWebViewEngine extends CordovaWebViewEngine {
    boolean canGoForward();

    void reload();

    void setZoom();

    int getTextZoom();

    void setTextZoom(int textZoom);

    /** Whether url lies under base itself, not under a longer host name that starts with it. */
    static boolean isUnderServer(String url, String base) {
        if (!url.startsWith(base)) {
            return false;
        }
        if (base.isEmpty() || base.endsWith("/") || url.length() == base.length()) {
            return true;
        }
        char c = url.charAt(base.length());
        return c == '/' || c == '?' || c == '#' || c == ':';
    }
}
