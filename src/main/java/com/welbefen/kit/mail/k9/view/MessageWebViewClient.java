/*
 * Routes link taps inside a message WebView. URLs that carry the message-loaded marker stay in the
 * WebView, and every other URL goes to an external activity through a browsable VIEW intent. A
 * link falls back to the WebView only when no activity can handle it.
 */
package com.welbefen.kit.mail.k9.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welbefen.kit.utils.logutils.MXLog;

public class MessageWebViewClient extends WebViewClient {

    /**
     * Any URL containing this text counts as an internal signal and is never passed to another
     * app.
     */
    private final String messageLoadedMarker = "x-mailcore-msgviewloaded";

    private MessageWebViewClient() {
    }

    public static WebViewClient newInstance() {
        return new MessageWebViewClient();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Stays false when no activity takes the intent, so the WebView loads the URL itself; true
        // tells the WebView the link was handled elsewhere.
        boolean override = false;
        // The internal "message loaded" marker is left to the WebView itself
        if (!TextUtils.isEmpty(url) && url.contains(messageLoadedMarker)) {
            MXLog.log("mxmail", "[K9WebViewClient] [shouldOverrideUrlLoading] url:{}", url);
            return false;
        }

        Uri uri = Uri.parse(url);
        Context context = webView.getContext();
        Intent intent = createViewIntent(uri, context);

        addIntentFlags(intent);

        try {
            context.startActivity(intent);
            override = true;
        } catch (ActivityNotFoundException e) {
            // No app can open the link; let the WebView handle it
        }

        return override;
    }

    private Intent createViewIntent(Uri uri, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
        intent.putExtra(Browser.EXTRA_CREATE_NEW_TAB, true);
        return intent;
    }

    protected void addIntentFlags(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    }
}
