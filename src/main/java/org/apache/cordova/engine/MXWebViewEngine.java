/*
 * Adds forward history, reload and zoom calls to the Cordova engine contract. setZoom takes no
 * value, so what it sets depends on the implementing engine.
 */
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
}
