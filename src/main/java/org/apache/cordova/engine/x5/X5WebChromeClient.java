/*
 * Handles the X5 browser's UI callbacks for a Cordova page. JS alert, confirm and prompt dialogs
 * are shown through one CordovaDialogsHelper, and each dialog's answer is passed back to the
 * waiting result. Prompts are first offered to the Cordova bridge, which uses them as a message
 * channel. Loading progress goes to the listener registered on the web manager, and the page title
 * is posted to the plugins as an "onReceivedTitle" message. The engine's webView, bridge and
 * pluginManager must be set before this client is built and used.
 */
package org.apache.cordova.engine.x5;

import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.ui.web.WebManager;

import org.apache.cordova.CordovaDialogsHelper;

/**
 * Shows the page's JS dialogs, answers the prompts of the Cordova bridge, reports the loading
 * progress to the web screen and the page title to the plugins.
 */
public class X5WebChromeClient extends WebChromeClient {

    protected final X5WebViewEngine parentEngine;
    private final CordovaDialogsHelper dialogsHelper;

    public X5WebChromeClient(X5WebViewEngine parentEngine) {
        this.parentEngine = parentEngine;
        // The helper builds its dialogs from the WebView's context, so parentEngine.webView must
        // exist before this constructor runs.
        this.dialogsHelper = new CordovaDialogsHelper(parentEngine.webView.getContext());
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        dialogsHelper.showAlert(message, new CordovaDialogsHelper.Result() {
            @Override
            public void gotResult(boolean success, String value) {
                if (success) {
                    result.confirm();
                } else {
                    result.cancel();
                }
            }
        });
        // Returning true tells X5 that the dialog is handled here, so it shows none of its own and
        // waits for result to be confirmed or cancelled.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        dialogsHelper.showConfirm(message, new CordovaDialogsHelper.Result() {
            @Override
            public void gotResult(boolean success, String value) {
                if (success) {
                    result.confirm();
                } else {
                    result.cancel();
                }
            }
        });
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String origin, String message, String defaultValue, final JsPromptResult result) {
        // A non-null answer means the prompt was a bridge message, so it is confirmed at once and
        // no dialog appears.
        String handled = parentEngine.bridge.promptOnJsPrompt(origin, message, defaultValue);
        if (handled != null) {
            result.confirm(handled);
            return true;
        }
        dialogsHelper.showPrompt(message, defaultValue, new CordovaDialogsHelper.Result() {
            @Override
            public void gotResult(boolean success, String value) {
                if (success) {
                    result.confirm(value);
                } else {
                    result.cancel();
                }
            }
        });
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // The listener is looked up on every call, so one that is set or cleared later takes
        // effect on the next progress report.
        WebManager.OnWebkitStateChangeListener listener = MXUIEngine.getInstance().getWebManager().getOnWebkitStateChangeListener();
        if (listener != null) {
            listener.onProgressChanged(newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        parentEngine.pluginManager.postMessage("onReceivedTitle", title);
    }

    public void destroyLastDialog() {
        dialogsHelper.destroyLastDialog();
    }
}
