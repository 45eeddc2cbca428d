/*
 * Connects X5's page-loading callbacks to the Cordova engine. A navigation is offered first to the
 * web manager's listener and then to the engine client. A page start resets the bridge before the
 * client hears of it, a page finish lifts the image block, and an error stops the load timeout.
 * Both shouldInterceptRequest variants share intercept, which blocks URLs the plugins reject and
 * serves URIs a plugin remaps through CordovaResourceApi.
 */
package org.apache.cordova.engine.x5;

import android.graphics.Bitmap;
import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.ui.web.WebManager;

import org.apache.cordova.CordovaResourceApi;
import org.apache.cordova.LOG;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reports the page's loading to Cordova and to the web screen (WebManager), and lets them take
 * over navigations. Every request of the page passes the allow list and the plugins' remapUri, as
 * in the system engine.
 */
public class X5WebViewClient extends WebViewClient {

    protected final X5WebViewEngine parentEngine;

    public X5WebViewClient(X5WebViewEngine parentEngine) {
        this.parentEngine = parentEngine;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        WebManager.MXWebviewListener listener = MXUIEngine.getInstance().getWebManager().getMxWebviewListener();
        // A listener that returns true takes the navigation over, so the engine client is not
        // asked and X5 does not load the URL.
        if (listener != null && listener.shouldOverrideUrlLoading(view.getContext(), url)) {
            return true;
        }
        return parentEngine.client.onNavigationAttempt(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The bridge is reset before the engine client is told of the new page, so anything
        // reacting to onPageStarted already sees a reset bridge.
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
        // The load timeout timer is cleared before the error is reported, so a failed load is not
        // also handled as a timeout.
        parentEngine.client.clearLoadTimeoutTimer();
        parentEngine.client.onReceivedError(errorCode, description, failingUrl);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return intercept(request.getUrl().toString());
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return intercept(url);
    }

    private WebResourceResponse intercept(String url) {
        // Until the engine has its plugin manager and resource API, every request loads normally.
        if (parentEngine.pluginManager == null || parentEngine.resourceApi == null) {
            return null;
        }
        try {
            if (!parentEngine.pluginManager.shouldAllowRequest(url)) {
                LOG.w(X5WebViewEngine.TAG, "URL blocked by allow list: " + url);
                // A response with a null stream gives the page an empty answer in place of the
                // blocked resource.
                return new WebResourceResponse("text/plain", "UTF-8", null);
            }
            CordovaResourceApi resourceApi = parentEngine.resourceApi;
            Uri origUri = Uri.parse(url);
            Uri remappedUri = resourceApi.remapUri(origUri);
            // Only remapped URIs are served from here. An unchanged URI returns null, so X5
            // fetches it itself.
            if (!origUri.equals(remappedUri)) {
                CordovaResourceApi.OpenForReadResult result = resourceApi.openForRead(remappedUri, true);
                return new WebResourceResponse(result.mimeType, "UTF-8", result.inputStream);
            }
            return null;
        } catch (IOException e) {
            // A missing file is not logged, while other read errors are. Both give the same empty
            // response.
            if (!(e instanceof FileNotFoundException)) {
                LOG.e(X5WebViewEngine.TAG, "Error occurred while loading a file (returning a 404).", e);
            }
            return new WebResourceResponse("text/plain", "UTF-8", null);
        }
    }
}
