/*
 * Adapts the WebView CookieManager singleton to Cordova's cookie interface, with each method
 * forwarding directly. Because the singleton is process-wide, enabling, setting or clearing
 * cookies affects every WebView in the app.
 */
package org.apache.cordova.engine.mx;

import android.webkit.CookieManager;
import android.webkit.WebView;

import org.apache.cordova.ICordovaCookieManager;

/**
 * The cookies of the Android WebView.
 */
public class SystemCookieManager implements ICordovaCookieManager {

    protected final WebView webView;
    private final CookieManager cookieManager;

    public SystemCookieManager(WebView webView) {
        this.webView = webView;
        this.cookieManager = CookieManager.getInstance();
        // Third-party cookie acceptance is set per WebView, and it is turned on for this one at
        // construction.
        cookieManager.setAcceptThirdPartyCookies(webView, true);
    }

    @Override
    public void setCookiesEnabled(boolean accept) {
        cookieManager.setAcceptCookie(accept);
    }

    @Override
    public void setCookie(String url, String value) {
        cookieManager.setCookie(url, value);
    }

    @Override
    public String getCookie(String url) {
        return cookieManager.getCookie(url);
    }

    @Override
    public void clearCookies() {
        // A null callback removes all cookies without reporting when removal finishes.
        cookieManager.removeAllCookies(null);
    }

    @Override
    public void flush() {
        cookieManager.flush();
    }
}
