/*
 * An X5 WebView that serves as the Cordova engine's view. init links it to the engine and installs
 * the engine's own view and chrome clients, unless clients were set earlier. The overridden
 * setters keep typed references to the clients so the package can reach them. Key events go to the
 * engine's client first, and the two enablecrossdomain methods widen the file-access settings.
 */
package org.apache.cordova.engine.x5;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;

/**
 * The Tencent X5 WebView that X5WebViewEngine drives.
 */
public class X5WebView extends WebView implements CordovaWebViewEngine.EngineView {

    X5WebViewClient viewClient;
    X5WebChromeClient chromeClient;
    private X5WebViewEngine parentEngine;
    private CordovaInterface cordova;

    public X5WebView(Context context) {
        this(context, null);
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void init(X5WebViewEngine parentEngine, CordovaInterface cordova) {
        this.cordova = cordova;
        this.parentEngine = parentEngine;
        // The null checks keep clients that were set before init, so calling init again does not
        // replace them.
        if (viewClient == null) {
            setWebViewClient(new X5WebViewClient(parentEngine));
        }
        if (chromeClient == null) {
            setWebChromeClient(new X5WebChromeClient(parentEngine));
        }
    }

    @Override
    public CordovaWebView getCordovaWebView() {
        return parentEngine != null ? parentEngine.getCordovaWebView() : null;
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // The casts mean only X5WebViewClient, X5WebChromeClient or their subclasses may be set;
        // any other client throws ClassCastException.
        viewClient = (X5WebViewClient) client;
        super.setWebViewClient(client);
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        chromeClient = (X5WebChromeClient) client;
        super.setWebChromeClient(client);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Before init there is no engine, so the event gets the default handling. After init, a
        // non-null answer from the client decides whether the event is consumed, and null falls
        // back to the default handling.
        Boolean ret = parentEngine == null ? null : parentEngine.client.onDispatchKeyEvent(event);
        return ret != null ? ret : super.dispatchKeyEvent(event);
    }

    /** Lets pages loaded from files call any origin (the cross-domain setting). */
    public void enablecrossdomain() {
        WebSettings settings = getSettings();
        settings.setAllowFileAccess(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
    }

    /** The same as enablecrossdomain, through the settings that Android 4.1 and later offer. */
    public void enablecrossdomain41() {
        WebSettings settings = getSettings();
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
    }
}
