/*
 * Shows a message's web attachment in an embedded WebView, with the message's rich text below it.
 * createView inflates the layout, turns off WebView caching and appends it to the container.
 * bindMessage needs those views: it loads the attachment's mobile URL only when called with
 * rebinded true, and otherwise hides the web view.
 */
package com.welbefen.kit.internal.circle.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import unnamed.CacheManager;
import unnamed.MessageActionListener;

public class WebPlugin extends MessagePlugin {

    WebView webView;
    TextView contentView;
    public Context context;
    public MessageActionListener listener;
    public View rootView;

    public WebPlugin(Context context, MessageActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void bindMessage(MessagePO message, boolean rebinded) {
        if (rebinded) {
            webView.setVisibility(View.VISIBLE);

            // Links tapped in the page load inside this same WebView instead of being handed to
            // another app.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view,
                                                        String url) {
                    view.loadUrl(url);
                    return true;
                }
            });

            UserAccount account = CacheManager.getInstance().getCurrentUser();
            UserToken token = MXPreferenceEngine.getInstance(context).getUserToken();
            // The header map stays empty unless every check below passes, and in that case the
            // page loads without credentials.
            Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
            String webUrl = message.getMessageItemPO().getWebVO().getM_url();
            String serverHost = MXKit.getInstance().getKitConfiguration().getServerHost();
            // the session goes only to a link on the kit's server
            if (account != null && token != null && webUrl != null && serverHost != null
                    && ImageLoader.isOnHost(webUrl, serverHost)) {
                if (token.getAccess_token() != null
                        && !"".equals(token.getAccess_token())) {
                    // The access token is sent as a Bearer Authorization header only when it is
                    // non-empty.
                    additionalHttpHeaders.put("Authorization", "Bearer "+token.getAccess_token());
                }
                if (account.getCurrentIdentity() != null) {
                    // The tenant and network headers come from the current identity's network
                    // unique name and network id.
                    additionalHttpHeaders.put("tenant_id",account.getCurrentIdentity().getNetwork_unique_name());
                    additionalHttpHeaders.put("NETWORK_ID",String.valueOf(account.getCurrentIdentity().getNetwork_id()));
                }
                additionalHttpHeaders.put("Content-Type",
                        "application/x-www-form-urlencoded");
            }
            // The query suffix is appended directly to the attachment URL, and the collected
            // headers go with this load request.
            webView.loadUrl(webUrl
                    + "?" + "auth_token=", additionalHttpHeaders);
        } else {
            webView.setVisibility(View.GONE);
        }

        // Rich body text is set only when present; otherwise the view keeps its previous text.
        if (message.getMessageItemPO().getBody().getRich() != null) {
            contentView.setText(message.getMessageItemPO().getBody()
                    .getRich());
        }
    }

    @Override
    public void createView(View parentView,RelativeLayout container) {
        rootView = LayoutInflater.from(context).inflate(
                R.layout.mx_message_type_thirdpart_item, null);
        webView = (WebView) rootView.findViewById(R.id.mx_webview);
        WebSettings wseting = webView.getSettings();
        // LOAD_NO_CACHE makes every load fetch from the network rather than reuse cached pages.
        wseting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        contentView = (TextView) rootView.findViewById(R.id.content);
        container.addView(rootView);
    }

}
