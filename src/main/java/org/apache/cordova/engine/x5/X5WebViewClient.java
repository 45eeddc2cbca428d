package org.apache.cordova.engine.x5;

import android.graphics.Bitmap;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.ui.web.WebManager;

/**
 * Reports the page's loading to Cordova and to the web screen (WebManager), and lets them take
 * over navigations.
 */
public class X5WebViewClient extends WebViewClient {

    protected final X5WebViewEngine parentEngine;

    public X5WebViewClient(X5WebViewEngine parentEngine) {
        this.parentEngine = parentEngine;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        WebManager.MXWebviewListener listener = MXUIEngine.getInstance().getWebManager().getMxWebviewListener();
        if (listener != null && listener.shouldOverrideUrlLoading(view.getContext(), url)) {
            return true;
        }
        return parentEngine.client.onNavigationAttempt(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        parentEngine.bridge.reset();
        parentEngine.client.onPageStarted(url);
        WebManager.OnWebkitStateChangeListener listener = MXUIEngine.getInstance().getWebManager().getOnWebkitStateChangeListener();
        if (listener != null) {
            listener.onPageStarted();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Images are held back while the page loads (see X5WebViewEngine).
        view.getSettings().setBlockNetworkImage(false);
        parentEngine.client.onPageFinishedLoading(url);
        WebManager.OnWebkitStateChangeListener listener = MXUIEngine.getInstance().getWebManager().getOnWebkitStateChangeListener();
        if (listener != null) {
            listener.onPageFinished();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        parentEngine.client.clearLoadTimeoutTimer();
        parentEngine.client.onReceivedError(errorCode, description, failingUrl);
    }
}
