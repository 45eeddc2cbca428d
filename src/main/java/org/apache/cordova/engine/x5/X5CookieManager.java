/*
 * Adapts the X5 cookie store to Cordova's cookie interface, so the engine and its plugins can
 * read, write, clear and flush the X5 WebView's cookies. Every method forwards to the one
 * CookieManager instance fetched in the constructor. The WebView is only used to turn on
 * third-party cookies for that view.
 */
package org.apache.cordova.engine.x5;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;

import org.apache.cordova.ICordovaCookieManager;

/**
 * The cookies of the X5 WebView.
 */
public class X5CookieManager implements ICordovaCookieManager {

    protected final WebView webView;
    private final CookieManager cookieManager;

    public X5CookieManager(WebView webView) {
        this.webView = webView;
        this.cookieManager = CookieManager.getInstance();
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
        cookieManager.removeAllCookies(null);
    }

    @Override
    public void flush() {
        cookieManager.flush();
    }
}
