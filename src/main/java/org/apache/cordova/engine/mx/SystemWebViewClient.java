/*
 * Each callback forwards to the engine's Cordova client, bridge or plugin manager, and to
 * WebManager listeners fetched anew from MXUIEngine on every call. Both shouldInterceptRequest
 * overloads reduce the request to a URL and share intercept. When a plugin takes an auth or
 * client-certificate request, the load timeout is cleared.
 */
package org.apache.cordova.engine.mx;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.cordova.CordovaClientCertRequest;
import org.apache.cordova.CordovaHttpAuthHandler;
import org.apache.cordova.CordovaResourceApi;
import org.apache.cordova.LOG;

import java.io.FileNotFoundException;
import java.io.IOException;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.ui.web.WebManager;

/**
 * Reports the page's loading to Cordova and to the web screen (WebManager), and lets them take
 * over navigations. Every request of the page passes the allow list and the plugins' remapUri
 * (MXCommon maps mxlocalresources:// ids and the "?mxinject" scripts to local files), and HTTP
 * authentication is offered to the plugins first.
 */
public class SystemWebViewClient extends WebViewClient {

    protected final SystemWebViewEngine parentEngine;

    public SystemWebViewClient(SystemWebViewEngine parentEngine) {
        this.parentEngine = parentEngine;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The app's listener is asked first; only when it declines does Cordova's
        // onNavigationAttempt decide.
        WebManager.MXWebviewListener listener = MXUIEngine.getInstance().getWebManager().getMxWebviewListener();
        if (listener != null && listener.shouldOverrideUrlLoading(view.getContext(), url)) {
            return true;
        }
        return parentEngine.client.onNavigationAttempt(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The bridge is reset before Cordova hears of the new page, so the page starts with fresh
        // bridge state.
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
        // Images are held back while the page loads (see SystemWebViewEngine).
        view.getSettings().setBlockNetworkImage(false);
        // Images are unblocked before Cordova and the listener learn that loading finished.
        parentEngine.client.onPageFinishedLoading(url);
        WebManager.OnWebkitStateChangeListener listener = MXUIEngine.getInstance().getWebManager().getOnWebkitStateChangeListener();
        if (listener != null) {
            listener.onPageFinished();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The load timeout is cleared before the error is reported, so the timer cannot fire for
        // this failed load afterwards.
        parentEngine.client.clearLoadTimeoutTimer();
        parentEngine.client.onReceivedError(errorCode, description, failingUrl);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Newer WebViews call this overload and older ones the string overload; both end in
        // intercept.
        return intercept(request.getUrl().toString());
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return intercept(url);
    }

    /**
     * Null lets the WebView load the URL itself. A request the allow list refuses gets an empty
     * answer; one a plugin remaps is answered from the remapped place (a missing file gives an
     * empty answer too).
     */
    private WebResourceResponse intercept(String url) {
        // Until the engine has both its plugin manager and resource API, every request loads
        // normally.
        if (parentEngine.pluginManager == null || parentEngine.resourceApi == null) {
            return null;
        }
        try {
            if (!parentEngine.pluginManager.shouldAllowRequest(url)) {
                LOG.w(SystemWebViewEngine.TAG, "URL blocked by allow list: " + url);
                // A null stream gives the page an empty body instead of the blocked resource.
                return new WebResourceResponse("text/plain", "UTF-8", null);
            }
            CordovaResourceApi resourceApi = parentEngine.resourceApi;
            Uri origUri = Uri.parse(url);
            Uri remappedUri = resourceApi.remapUri(origUri);
            // Only a changed URI is served here; an unchanged one is left to WebView even if
            // plugins inspected it.
            if (!origUri.equals(remappedUri)) {
                // The second argument skips the resource API's thread check, since this runs on a
                // WebView worker thread.
                CordovaResourceApi.OpenForReadResult result = resourceApi.openForRead(remappedUri, true);
                // The charset is always reported as UTF-8; the MIME type comes from the resource
                // API.
                return new WebResourceResponse(result.mimeType, "UTF-8", result.inputStream);
            }
            return null;
        } catch (IOException e) {
            // A missing file is expected and goes unlogged; other IO failures are logged, and both
            // answer with an empty body.
            if (!(e instanceof FileNotFoundException)) {
                LOG.e(SystemWebViewEngine.TAG, "Error occurred while loading a file (returning a 404).", e);
            }
            return new WebResourceResponse("text/plain", "UTF-8", null);
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // A plugin that returns true owns the handler; the load timeout is then cleared so waiting
        // for credentials does not count against the load.
        if (parentEngine.pluginManager != null && parentEngine.pluginManager.onReceivedHttpAuthRequest(
                parentEngine.parentWebView, new CordovaHttpAuthHandler(handler), host, realm)) {
            parentEngine.client.clearLoadTimeoutTimer();
            return;
        }
        // When no plugin takes the request, WebView's default handling runs, which cancels it.
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        if (parentEngine.pluginManager != null && parentEngine.pluginManager.onReceivedClientCertRequest(
                parentEngine.parentWebView, new CordovaClientCertRequest(request))) {
            parentEngine.client.clearLoadTimeoutTimer();
            return;
        }
        // Client certificates follow the same rule: unclaimed requests get WebView's default,
        // which cancels them.
        super.onReceivedClientCertRequest(view, request);
    }
}
