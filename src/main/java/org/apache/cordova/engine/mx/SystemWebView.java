/*
 * init ties the view to its engine and installs the Cordova clients unless others were set
 * earlier. The overridden setters keep typed references for the engine. Key events are offered to
 * the engine's client before WebView handles them. Scroll changes are reported to WebManager's
 * scroll callback.
 */
package org.apache.cordova.engine.mx;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.ui.web.WebManager;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;

/**
 * The Android WebView that SystemWebViewEngine drives.
 */
public class SystemWebView extends WebView implements CordovaWebViewEngine.EngineView {

    /**
     * Package-private so the engine can reach the installed clients; only the overridden setters
     * assign them.
     */
    SystemWebViewClient viewClient;
    SystemWebChromeClient chromeClient;
    private SystemWebViewEngine parentEngine;
    private CordovaInterface cordova;

    public SystemWebView(Context context) {
        this(context, null);
    }

    public SystemWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void init(SystemWebViewEngine parentEngine, CordovaInterface cordova) {
        this.cordova = cordova;
        this.parentEngine = parentEngine;
        // A client set before init is kept rather than replaced.
        if (viewClient == null) {
            setWebViewClient(new SystemWebViewClient(parentEngine));
        }
        if (chromeClient == null) {
            setWebChromeClient(new SystemWebChromeClient(parentEngine));
        }
    }

    @Override
    public CordovaWebView getCordovaWebView() {
        return parentEngine != null ? parentEngine.getCordovaWebView() : null;
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // The cast means only SystemWebViewClient and its subclasses can be installed; any other
        // client throws ClassCastException.
        viewClient = (SystemWebViewClient) client;
        super.setWebViewClient(client);
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        chromeClient = (SystemWebChromeClient) client;
        super.setWebChromeClient(client);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A null answer means unhandled and falls through to WebView's own dispatch; before init,
        // every key goes to WebView.
        Boolean ret = parentEngine == null ? null : parentEngine.client.onDispatchKeyEvent(event);
        return ret != null ? ret : super.dispatchKeyEvent(event);
    }

    /** Lets pages loaded from files call any origin (the cross-domain setting). */
    public void enablecrossdomain() {
        WebSettings settings = getSettings();
        // Both of these settings apply only to pages loaded from file URLs.
        settings.setAllowFileAccess(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
    }

    /** The same as enablecrossdomain, through the settings that Android 4.1 and later offer. */
    public void enablecrossdomain41() {
        WebSettings settings = getSettings();
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        WebManager.onScrollChangeCallback callback = MXUIEngine.getInstance().getWebManager().getOnScrollChangeCallback();
        if (callback != null) {
            // The third value is the vertical delta: scrolling from 100 to 140 gives 40, positive
            // when moving down the content.
            callback.onScroll(l, t, t - oldt);
        }
    }
}
