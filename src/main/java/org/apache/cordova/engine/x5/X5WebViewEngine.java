/*
 * Adapts an X5 WebView to Cordova's engine interface. The constructors wrap the view and build a
 * cookie manager around it. init stores the Cordova collaborators, configures the view's settings,
 * registers native-to-JS bridge modes and exposes a _cordovaNative JavaScript object; a second
 * call throws once cordova is set. loadUrl rewrites relative and mxResource URLs, then sends URLs
 * under the configured server host through loadMXUrl, which attaches auth, identity, domain,
 * custom and proxy headers, while other URLs get only custom and proxy headers. The isMXURL flag
 * records which of those two paths the last load took, and most remaining methods forward directly
 * to the wrapped view.
 */
package org.apache.cordova.engine.x5;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.plugin.web.WebHelper;
import com.welbefen.kit.plugin.web.common.MXCommon;
import com.welbefen.kit.utils.logutils.MXLog;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaResourceApi;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.ICordovaCookieManager;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.PluginManager;
import org.apache.cordova.engine.MXWebViewEngine;

import unnamed.CacheManager;

/**
 * Glue class for the WebViewEngine interface and the Tencent X5 WebView.
 */
@SuppressWarnings("deprecation")
public class X5WebViewEngine implements MXWebViewEngine {
    public static final String TAG = "X5WebViewEngine";
    protected CordovaWebViewEngine.Client client;
    protected CordovaWebView parentWebView;
    protected CordovaInterface cordova;
    /**
     * Fixed at construction; every delegating method acts on this view, and the cookie manager is
     * bound to it.
     */
    protected final X5WebView webView;
    protected final X5CookieManager cookieManager;
    protected PluginManager pluginManager;
    protected CordovaBridge bridge;
    /**
     * Set true by loadMXUrl and false when loadUrl takes the non-server path; callers can also
     * read or overwrite it through isMXURL and setMXURL.
     */
    private boolean isMXURL = false;
    /**
     * Changed only through setFierstUrl; nothing else in this engine assigns it.
     */
    private boolean isFierstUrl = false;
    protected CordovaResourceApi resourceApi;
    /**
     * Registered at most once by initWebViewSettings and unregistered in destroy; stays null if
     * initWebViewSettings never runs.
     */
    private BroadcastReceiver receiver;
    protected NativeToJsMessageQueue nativeToJsMessageQueue;
    /**
     * May be null after the one-argument constructor; init then takes it from the parent web view,
     * and initWebViewSettings reads the user-agent keys from it.
     */
    protected CordovaPreferences preferences;

    public X5WebViewEngine(Context context, CordovaPreferences preferences) {
        this(new X5WebView(context), preferences);
    }
    /**
     * Leaves preferences null so that init fills them from the parent CordovaWebView.
     */
    public X5WebViewEngine(X5WebView webView) {
        this(webView, null);
    }

    public X5WebViewEngine(X5WebView webView, CordovaPreferences preferences) {
        this.preferences = preferences;
        this.webView = webView;
        cookieManager = new X5CookieManager(webView);
    }

    /**
     * Removes three named JavaScript interfaces from the view; called at the end of
     * initWebViewSettings, and only on API 11 and above, matching the annotation.
     */
    @TargetApi(11)
    private void dealJavascriptLeak() {
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    /**
     * On API 16 and above, calls the view's enablecrossdomain41 and re-allows file URLs to read
     * other file URLs and any origin; below that only enablecrossdomain runs. Runs only when the
     * preference engine reports cross-domain enabled, overriding the false values set just before.
     */
    private void enableCrossDomain(WebSettings settings) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.enablecrossdomain41();
            settings.setAllowFileAccessFromFileURLs(true);
            settings.setAllowUniversalAccessFromFileURLs(true);
        } else {
            webView.enablecrossdomain();
        }
    }

    /**
     * IllegalArgumentException is printed and swallowed so the rest of the settings setup still
     * runs.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void enableRemoteDebugging() {
        try {
            WebView.setWebContentsDebuggingEnabled(true);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Below API 17 this returns without adding anything, so pages on those devices see no
     * _cordovaNative object.
     */
    private static void exposeJsInterface(WebView webView, CordovaBridge bridge) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return;
        }

        webView.addJavascriptInterface(new X5ExposedJsApi(bridge), "_cordovaNative");
    }

    /**
     * Called once from init and needs cordova and preferences to be set first, since it reads the
     * activity, the preference engine and the user-agent preferences. File-URL access is disabled
     * first and reopened only if cross-domain is enabled.
     */
    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    private void initWebViewSettings() {
        webView.setInitialScale(0);
        webView.setVerticalScrollBarEnabled(false);
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        if (MXPreferenceEngine.getInstance(cordova.getActivity().getBaseContext()).isCrossDomainEnable()) {
            enableCrossDomain(settings);
        }

        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
     try {
		// Looks up setNavDump by reflection; a missing method or any failed invoke is caught by
		// the four empty catch blocks, so setup continues without it.
		Method gingerbread_getMethod =  WebSettings.class.getMethod("setNavDump", new Class[] { boolean.class });
										
		String manufacturer = "CordovaWebView is running on device made by: " + android.os.Build.MANUFACTURER;
		// The reflective call is made only on pre-Honeycomb devices whose manufacturer string
		// contains HTC.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && Build.MANUFACTURER.contains("HTC")) {
			gingerbread_getMethod.invoke(settings, true);
		}
	 } catch (NoSuchMethodException e) {
       } catch (IllegalArgumentException e) {
       } catch (IllegalAccessException e) {
       } catch (InvocationTargetException e) {
      }

        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        // Lets media play without a user tap; the setting is applied only on API 17 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
		
        // Enable database
        String databasePath = webView.getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(databasePath);

        ApplicationInfo appInfo = webView.getContext().getApplicationContext().getApplicationInfo();
        // Remote debugging turns on when the app is built debuggable or the preference engine
        // enables it, and only on API 19 and above.
        boolean enableRemoteDebugging = MXPreferenceEngine.getInstance(cordova.getActivity().getBaseContext()).isWebContentDebugEnable();
        if ((0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE)) || enableRemoteDebugging) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                this.enableRemoteDebugging();
            }
        }
        settings.setGeolocationDatabasePath(databasePath);

        // Enable DOM storage
        settings.setDomStorageEnabled(true);

        // Enable built-in geolocation
        settings.setGeolocationEnabled(true);

        // Enable AppCache
        settings.setAppCacheMaxSize(5 * 1048576);
        settings.setAppCachePath(databasePath);
        MXUIEngine.getInstance().getWebManager().setWebViewCacheDatabasePath(databasePath);
        // When isWebviewCacheEnable returns false, AppCache stays on; when it returns true, the
        // cache is cleared, AppCache is disabled and loads bypass the cache.
        if(!MXPreferenceEngine.getInstance(cordova.getActivity().getBaseContext()).isWebviewCacheEnable()) {
            settings.setAppCacheEnabled(true);
        } else {
            webView.clearCache(true);
            settings.setAppCacheEnabled(false);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Captured before any change so AppendUserAgent is joined to the engine's default string.
        String defaultUserAgent = settings.getUserAgentString();

        // Check if UserAgent should be overridden or appended
   	     String overrideUserAgent = preferences.getString("OverrideUserAgent", null);
   	     if (overrideUserAgent != null) {
   	         settings.setUserAgentString(overrideUserAgent);
   	     } else {
   	         String appendUserAgent = preferences.getString("AppendUserAgent", null);
   	         if (appendUserAgent != null){
   	             settings.setUserAgentString(defaultUserAgent+ " " + appendUserAgent);
   	         }

            // Append the kit's own UserAgent identifier
            String agentContent = MXKit.getInstance().getUseragent();
            if (!TextUtils.isEmpty(agentContent)) {
                settings.setUserAgentString(settings.getUserAgentString() + " " + agentContent);
            }
        }

            // The receiver listens for configuration changes and reads the current user-agent
            // string on each one; the null check stops repeat calls from registering a second
            // receiver, and registration errors are printed and ignored.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
            try{
                if(receiver == null) {
                    receiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            String userAgent = settings.getUserAgentString();

                        }
                    };
                    webView.getContext().registerReceiver(receiver, intentFilter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The stored per-user zoom level is parsed as an integer; parseInt throws
            // NumberFormatException for a null or non-numeric value, which would propagate out of
            // init.
            setTextZoom(Integer.parseInt(MXPreferenceEngine.getInstance(webView.getContext()).getWebZoomLevel(CacheManager.getInstance().getCurrentUser())));

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            dealJavascriptLeak();
        }
    }


    /**
     * Loads a URL already judged to be under the server host and marks isMXURL. Example: a user
     * with an identity, access token abc and domain 7 yields Authorization "Bearer abc",
     * NETWORK-ID, tenant_id, Content-Type and DOMAIN-ID "7".
     */
    private void loadMXUrl(String url) {
        isMXURL = true;
        Map<String, String> extraHeaders = new HashMap<String, String>();
        UserAccount user = CacheManager.getInstance().getCurrentUser();
        UserToken token = MXPreferenceEngine.getInstance(webView.getContext()).getUserToken();
        // Auth, identity, content-type and domain headers are added only when both a current user
        // and a stored token exist; Bearer further needs a non-empty access token, and the network
        // headers need a current identity.
        if (user != null && token != null) {
            if (token.getAccess_token() != null && !"".equals(token.getAccess_token())) {
                extraHeaders.put("Authorization", "Bearer " + token.getAccess_token());
            }
            if (user.getCurrentIdentity() != null) {
                extraHeaders.put("NETWORK-ID", String.valueOf(user.getCurrentIdentity().getNetwork_id()));
                extraHeaders.put("tenant_id", user.getCurrentIdentity().getNetwork_unique_name());
            }
            extraHeaders.put("Content-Type", "application/x-www-form-urlencoded");
            int domainId = MXKit.getInstance().getCurrentDomainId(webView.getContext());
            // Domain ids of zero or below are treated as absent and add no header.
            if (domainId > 0) {
                extraHeaders.put("DOMAIN-ID", String.valueOf(domainId));
            }
        }

        // Custom headers are copied after the built-in ones, so a custom entry with the same key
        // replaces it, e.g. a custom Content-Type overrides the form-urlencoded value.
        HashMap<String, String> customHeaders = MXKit.getInstance().getCustomHeaders(url);
        if (customHeaders != null && customHeaders.size() > 0) {
            Iterator<Map.Entry<String, String>> iterator = customHeaders.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> item = iterator.next();
                extraHeaders.put(item.getKey(), item.getValue());
            }
        }

        // With the kit's VPN option on and a user present, the login name goes into Tunnel-Use,
        // and the third-party headers for this URL are passed to the kit's proxy settings instead
        // of being added to this request.
        boolean isUseProxy = MXKit.getInstance().getKitConfiguration().isVpnEnable(cordova.getActivity());
        if (isUseProxy && user != null) {
            extraHeaders.put("Tunnel-Use", user.getLogin_name());
            HashMap<String, String> customVpnHeaders = MXKit.getInstance().getThirdHeaders(url);
            MXKit.getInstance().setProxyHeaders(customVpnHeaders);
            MXLog.log("mxdebug", "[SystemWebViewEngine][loadUrl] MX URL== true setProxyHeader with url: {} ", url);
        }
        webView.loadUrl(url, extraHeaders);

    }

    @Override
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    @Override
    public boolean canGoForward() {
        return webView.canGoForward();
    }

    @Override
    public void clearCache() {
        webView.clearCache(true);
    }

    @Override
    public void clearHistory() {
        webView.clearHistory();
    }

    /**
     * Dismisses any open dialog first, then tears down the view: immediately, or 3000 ms later on
     * the view's handler when built-in zoom controls are on. The configuration receiver is
     * unregistered afterwards, and failures there are logged rather than thrown.
     */
    @Override
    public void destroy() {
        webView.chromeClient.destroyLastDialog();
        if(webView.getSettings().getBuiltInZoomControls()) {
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {

                    WebHelper.destroyWebView(webView);

                }
            }, 3000);
        } else {
            WebHelper.destroyWebView(webView);
        }
        if(receiver != null) {
            try {
                webView.getContext().unregisterReceiver(receiver);
            } catch (Exception e) {
                Log.e(TAG, "Error unregistering configuration receiver: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Bridges the X5 ValueCallback to the platform one; results that are not Strings, including
     * null, are dropped and the caller's callback is never invoked for them.
     */
    @Override
    public void evaluateJavascript(String js, final ValueCallback<String> proxyCallback) {
        if (proxyCallback == null) {
            webView.evaluateJavascript(js, null);
        } else {
            com.tencent.smtt.sdk.ValueCallback valueCallBack = new com.tencent.smtt.sdk.ValueCallback() {
                @Override
                public void onReceiveValue(Object value) {
                    if (value instanceof String) {
                        proxyCallback.onReceiveValue((String) value);
                    }
                }
            };
            webView.evaluateJavascript(js, valueCallBack);
        }
    }

    @Override
    public ICordovaCookieManager getCookieManager() {
        return cookieManager;
    }

    @Override
    public CordovaWebView getCordovaWebView() {
        return parentWebView;
    }

    @Override
    public int getTextZoom() {
        return webView.getSettings().getTextZoom();
    }
    
    @Override
    public String getUrl() {
        return webView.getUrl();
    }

    @Override
    public View getView() {
        return webView;
    }

    /**
     * Casts the view's context to MXWebActivity, so the view must be hosted in one; while that
     * activity's hasFocus flag is false, it reports false without navigating.
     */
    @Override
    public boolean goBack() {
        if(!((MXWebActivity)webView.getContext()).hasFocus){
            MXLog.e("mxdebug","[goBack] hasFocus hasFocus!!!!!!!!!!");
            return false;
        }
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Fields are assigned before initWebViewSettings because that method reads cordova and
     * preferences; a second call after cordova is set throws IllegalStateException.
     */
    @Override
    public void init(CordovaWebView parentWebView, CordovaInterface cordova, CordovaWebViewEngine.Client client,
                     CordovaResourceApi resourceApi, final PluginManager pluginManager,
                     NativeToJsMessageQueue nativeToJsMessageQueue) {
        if (this.cordova != null) {
            throw new IllegalStateException();
        }
        if (this.preferences == null) {
            this.preferences = parentWebView.getPreferences();
        }
        this.parentWebView = parentWebView;
        this.cordova = cordova;
        this.client = client;
        this.resourceApi = resourceApi;
        this.pluginManager = pluginManager;
        this.nativeToJsMessageQueue = nativeToJsMessageQueue;
        webView.init(this, cordova);

        initWebViewSettings();

        // Network availability changes are forwarded to the view with any Throwable swallowed, and
        // runOnUiThread posts onto the activity's UI thread.
        nativeToJsMessageQueue.addBridgeMode(new NativeToJsMessageQueue.OnlineEventsBridgeMode(new NativeToJsMessageQueue.OnlineEventsBridgeMode.OnlineEventsBridgeModeDelegate() {
            @Override
            public void setNetworkAvailable(boolean value) {
                if (webView != null) {
                    try {

                        webView.setNetworkAvailable(value);

                    } catch (Throwable th) {
                    }
                }
            }

            @Override
            public void runOnUiThread(Runnable r) {
                cordova.getActivity().runOnUiThread(r);
            }
        }));
        // The eval bridge mode is added only on API 19 and above, after the online-events mode.
        if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            nativeToJsMessageQueue.addBridgeMode(new NativeToJsMessageQueue.EvalBridgeMode(this, cordova));
        }
        // The bridge is built after the queue has its modes, then exposed to JavaScript.
        bridge = new CordovaBridge(pluginManager, nativeToJsMessageQueue);
        exposeJsInterface(webView, bridge);
    }

    public boolean isFierstUrl() {
        return isFierstUrl;
    }

    public boolean isMXURL() {
        return isMXURL;
    }

    /**
     * A null or empty URL goes straight to the view, with no rewriting, headers or change to
     * isMXURL.
     */
    @Override
    public void loadUrl(String url, boolean clearNavigationStack) {
        if (TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
            return;
        }
        if (url.startsWith("/")) {
            url = MXKit.getInstance().getKitConfiguration().getServerHost() + url;
        } else if(url.startsWith("mxResource")) {
            url = MXCommon.convertLocalNativeUrl(url);
        }

        String serverUrl = MXKit.getInstance().getKitConfiguration().getServerHost();

        // URLs under the server host take the header-rich path through loadMXUrl.
        if (MXWebViewEngine.isUnderServer(url, serverUrl)) {
            loadMXUrl(url);

        } else {
            String hostName = "";
            // The server address with the URL's scheme, set only when the schemes differ
            String serverHost = "";
            Uri vpnUri = null;
            Uri uri = null;
            try {
                vpnUri = Uri.parse(serverUrl);
                uri = Uri.parse(url);
                hostName = uri.getScheme();
                if (!hostName.equals(vpnUri.getScheme())) {
                    serverHost = uri.getScheme() + ":" + vpnUri.getSchemeSpecificPart();
                }


            } catch (Exception e) {
                e.printStackTrace();

            }
            if (uri != null) {
                hostName = uri.getHost();
            }
            if (!TextUtils.isEmpty(serverHost) && MXWebViewEngine.isUnderServer(url, serverHost)) {
                loadMXUrl(url);
            } else {
                // Non-server URLs clear isMXURL and get no auth headers; a null custom-header map
                // is replaced by an empty one, and each custom entry is logged.
                isMXURL = false;
                HashMap<String, String> customHeaders = MXKit.getInstance().getCustomHeaders(url);
                if (customHeaders == null) {
                    customHeaders = new HashMap<>();
                }

                if (customHeaders != null && customHeaders.size() > 0) {
                    Iterator<Map.Entry<String, String>> iterator = customHeaders.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> item = iterator.next();
                        String key = item.getKey();
                        String value = item.getValue();
                        customHeaders.put(key, value);
                        MXLog.log("mxmessage", "[HrAuth][loadUrl]customHeaders.put key:{} value:{}", key, value);
                    }
                }

                //判断当前站点是否需要vpn，
                boolean isUseProxy = MXKit.getInstance().getKitConfiguration().isVpnEnable(
                        cordova.getActivity());
                UserAccount user = CacheManager.getInstance().getCurrentUser();

                // Same tunnel handling as in loadMXUrl: Tunnel-Use goes into this request, and the
                // third-party headers go to the kit's proxy settings.
                if (isUseProxy && user != null) {
                    customHeaders.put("Tunnel-Use", user.getLogin_name());
                    HashMap<String, String> customVpnHeaders = MXKit.getInstance().getThirdHeaders(url);
                    MXKit.getInstance().setProxyHeaders(customVpnHeaders);
                    MXLog.log("mxdebug", "[X5WebViewEngine][loadUrl] MX URL == false setProxyHeader with url: {} ", url);
                }


                // With no headers at all, the one-argument loadUrl is used.
                if (customHeaders != null && !customHeaders.isEmpty()) {
                    MXLog.log("mxmessage", "[HrAuth][loadUrl]customHeaders:{}", customHeaders);
                    webView.loadUrl(url, customHeaders);
                } else {
                    webView.loadUrl(url);
                }
            }
        }

    }

    @Override
    public void reload() {
        webView.reload();
    }

    public void setFierstUrl(boolean isFierstUrl) {
        this.isFierstUrl = isFierstUrl;
    }

    public void setMXURL(boolean isMXURL) {
        this.isMXURL = isMXURL;
    }

    /**
     * Both directions call the view lifecycle method, guarded to API 11 and above, before pausing
     * or resuming timers.
     */
    @Override
    public void setPaused(boolean value) {
        if (value) {
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                webView.onPause();
            }
            webView.pauseTimers();
        } else {
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                webView.onResume();
            }
            webView.resumeTimers();
        }
    }

    /**
     * Also called by initWebViewSettings to apply the stored per-user zoom level.
     */
    @Override
    public void setTextZoom(int value) {
        webView.getSettings().setTextZoom(value);
    }
    
    /**
     * Enables pinch zoom while hiding the on-screen zoom buttons; turning on built-in zoom
     * controls also makes destroy delay the view teardown by 3000 ms.
     */
    @Override
    public void setZoom() {
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
    }

    @Override
    public void stopLoading() {
        webView.stopLoading();
    }
}
