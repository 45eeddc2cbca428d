/*
 * Adapts an Android WebView, SystemWebView, to the Cordova engine interface. init stores the
 * Cordova collaborators, configures the WebView settings, adds bridge modes to the native-to-JS
 * queue and exposes the bridge to page JavaScript. loadUrl first resolves relative and mxResource
 * URLs against the kit's server host. URLs under that host go through loadMXUrl, which adds
 * account, network, domain, custom and tunnel headers; other URLs load with only custom or
 * third-party headers. init must run first, because the settings code, loadUrl and goBack all read
 * cordova, and a second init throws.
 */
package org.apache.cordova.engine.mx;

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
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.plugin.web.WebHelper;
import com.welbefen.kit.plugin.web.common.MXCommon;
import com.welbefen.kit.ui.web.WebManager;
import com.welbefen.kit.utils.logutils.MXLog;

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
import org.apache.cordova.LOG;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.PluginManager;
import org.apache.cordova.engine.MXWebViewEngine;

import unnamed.CacheManager;

/**
 * Glue class for the legacy WebView.
 */
@SuppressWarnings("deprecation")
public class SystemWebViewEngine implements MXWebViewEngine {

    public static final String TAG = "SystemWebViewEngine";
    /**
     * Created or supplied in the constructor and never replaced; every WebView call in this class
     * goes to this one instance.
     */
    protected final SystemWebView webView;
    protected final SystemCookieManager cookieManager;
    /**
     * Stays null until init stores it, like the other Cordova collaborators below.
     */
    protected CordovaWebView parentWebView;
    /**
     * Null until init runs; init treats a non-null value as "already initialised" and throws.
     */
    protected CordovaInterface cordova;
    protected CordovaWebViewEngine.Client client;
    protected CordovaResourceApi resourceApi;
    protected PluginManager pluginManager;
    /**
     * May be null after construction; init then copies the parent web view's preferences, and
     * initWebViewSettings needs it set.
     */
    protected CordovaPreferences preferences;
    protected CordovaBridge bridge;
    protected NativeToJsMessageQueue nativeToJsMessageQueue;
    /**
     * Registered once in initWebViewSettings, guarded by a null check, and unregistered in
     * destroy.
     */
    private BroadcastReceiver receiver;
    /**
     * Set to true by loadMXUrl and to false by the non-MX branch of loadUrl; an empty URL leaves
     * it unchanged.
     */
    private boolean isMXURL = false;
    /**
     * Only read and written through its accessors in this class.
     */
    private boolean isFierstUrl = false;

    public SystemWebViewEngine(Context context, CordovaPreferences preferences) {
        // Builds a fresh SystemWebView from the context and passes it on.
        this(new SystemWebView(context), preferences);
    }

    public SystemWebViewEngine(SystemWebView webView) {
        // With no preferences given here, init later takes them from the parent CordovaWebView.
        this(webView, null);
    }

    public SystemWebViewEngine(SystemWebView webView, CordovaPreferences preferences) {
        this.preferences = preferences;
        this.webView = webView;
        // The cookie manager is bound to this specific WebView instance.
        cookieManager = new SystemCookieManager(webView);

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void dealJavascriptLeak() {
        // Removes three named JavaScript interfaces so that page scripts can no longer call them;
        // runs at the end of initWebViewSettings on Honeycomb and later.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    private void enableCrossDomain(WebSettings settings) {

        // Turns back on the file-URL access flags that initWebViewSettings first sets to false,
        // which is why that method sets them before calling here.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            this.webView.enablecrossdomain41();
            settings.setAllowFileAccessFromFileURLs(true);
            settings.setAllowUniversalAccessFromFileURLs(true);
        } else
            this.webView.enablecrossdomain();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void enableRemoteDebugging() {
        try {
            // Affects every WebView in the process, not only this one; an IllegalArgumentException
            // is logged and swallowed.
            WebView.setWebContentsDebuggingEnabled(true);
        } catch (IllegalArgumentException e) {
            LOG.d(TAG, "You have one job! To turn on Remote Web Debugging! YOU HAVE FAILED! ");
            e.printStackTrace();
        }
    }

    private static void exposeJsInterface(WebView webView, CordovaBridge bridge) {
        // Below Jelly Bean MR1, no JavaScript interface is added at all.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            LOG.i(TAG, "Disabled addJavascriptInterface() bridge since Android version is old.");
            return;
        }
        SystemExposedJsApi exposedJsApi = new SystemExposedJsApi(bridge);
        // Page JavaScript reaches the bridge through the global name _cordovaNative.
        webView.addJavascriptInterface(exposedJsApi, "_cordovaNative");
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    private void initWebViewSettings() {
        // Runs only from init, after cordova and preferences are stored, since the preference
        // engine and user agent steps read them.
        this.webView.setInitialScale(0);
        this.webView.setVerticalScrollBarEnabled(false);
        WebSettings settings = this.webView.getSettings();
        settings.setAllowFileAccess(true);
        // Network images start blocked; this class has no code that unblocks them.
        settings.setBlockNetworkImage(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        //cross domin
        if (MXPreferenceEngine
                .getInstance(cordova.getActivity().getBaseContext())
                .isCrossDomainEnable()) {
            // Reached only when the preference engine reports cross-domain enabled, so by default
            // file URLs keep both access flags false.
            enableCrossDomain(settings);
        }

        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.NORMAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, HTTP resources may load inside HTTPS pages.
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Turn on the nav dump for HTC devices before Honeycomb, where the hidden method exists
        try {

            // The method is looked up by reflection; where it does not exist,
            // NoSuchMethodException is logged. Otherwise it is invoked only on pre-Honeycomb HTC
            // devices. Every listed exception is logged and setup continues.
            Method method = WebSettings.class.getMethod("setNavDump", boolean.class);
            LOG.d(TAG, "CordovaWebView is running on device made by: " + Build.MANUFACTURER);
            if ((android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) &&
                    Build.MANUFACTURER.contains("HTC")) {
                method.invoke(settings, true);
            }
        } catch (NoSuchMethodException e) {
            LOG.d(TAG, "We are on a modern version of Android, we will deprecate HTC 2.3 devices in 2.8");
        } catch (IllegalArgumentException e) {
            LOG.d(TAG, "Doing the NavDump failed with bad arguments");
        } catch (IllegalAccessException e) {
            LOG.d(TAG, "This should never happen: IllegalAccessException means this isn't Android anymore");
        } catch (InvocationTargetException e) {
            LOG.d(TAG, "This should never happen: InvocationTargetException means this isn't Android anymore.");
        }

        // We don't save any form data in the application
        settings.setSaveFormData(false);
        settings.setSavePassword(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        // Enable database
        String databasePath = this.webView.getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        // The database, geolocation database and app cache all share the same private "database"
        // directory path.
        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(databasePath);
        ApplicationInfo appInfo = webView.getContext().getApplicationContext().getApplicationInfo();

        // Remote debugging is turned on on KitKat and later when the app is built debuggable or
        // when the preference engine enables web content debugging.
        boolean remote = (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if ((MXPreferenceEngine.getInstance(cordova.getActivity().getBaseContext()).isWebContentDebugEnable() || remote)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            enableRemoteDebugging();
        }

        settings.setGeolocationDatabasePath(databasePath);

        // Enable DOM storage
        settings.setDomStorageEnabled(true);
        // Enable built-in geolocation
        settings.setGeolocationEnabled(true);
        // Enable AppCache
        settings.setAppCacheMaxSize(5 * 1048576);
        // The cache cap set just above is 5 * 1048576 = 5,242,880 bytes. WebManager is then told
        // the same directory path.
        settings.setAppCachePath(databasePath);
        MXUIEngine.getInstance().getWebManager().setWebViewCacheDatabasePath(databasePath);
        // When isWebviewCacheEnable returns false, the app cache is enabled. When it returns true,
        // the existing cache is cleared, the app cache is disabled and LOAD_NO_CACHE is set.
        if (!MXPreferenceEngine
                .getInstance(cordova.getActivity().getBaseContext())
                .isWebviewCacheEnable())
            settings.setAppCacheEnabled(true);
        else {
            this.webView.clearCache(true);
            settings.setAppCacheEnabled(false);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // OverrideUserAgent replaces the agent wholly, and both appends are then skipped.
        // Otherwise the agent becomes default + " " + AppendUserAgent, then + " " + the kit's
        // custom agent. Example: default D, append A and custom C give "D A C"; custom alone gives
        // "D C".
        String defaultUserAgent = settings.getUserAgentString();
        String overrideUserAgent = this.preferences.getString("OverrideUserAgent", null);
        if (overrideUserAgent != null) {
            settings.setUserAgentString(overrideUserAgent);
        } else {
            String appendUserAgent = this.preferences.getString("AppendUserAgent", null);
            if (appendUserAgent != null) {
                settings.setUserAgentString(defaultUserAgent + " " + appendUserAgent);
            }
            String customUserAgent = MXKit.getInstance().getUseragent();
            if (!TextUtils.isEmpty(customUserAgent))
                settings.setUserAgentString(settings.getUserAgentString() + " " + customUserAgent);
        }

        // The receiver listens for configuration changes; its handler only reads the current user
        // agent string.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        try {
            if (receiver == null) {
                receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        settings.getUserAgentString();
                    }
                };
                this.webView.getContext().registerReceiver(receiver, intentFilter);

            }
        } catch (Exception localException) {
            // If registration throws, the method returns here, so the text zoom and interface
            // removal below are not applied.
            return;
        }
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        // The zoom level is stored per current account as a string. parseInt throws
        // NumberFormatException for a non-integer value, and that exception leaves init.
        String textZoom = MXPreferenceEngine.getInstance(this.webView.getContext()).getWebZoomLevel(account);
        this.setTextZoom(Integer.parseInt(textZoom));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.dealJavascriptLeak();
        }
    }

    /**
     * 加载来自MX的链接
     */
    private void loadMXUrl(String url) {
        // The flag is set before any header is built, so it reads true even if the load below
        // fails.
        isMXURL = true;
        Map<String, String> headers = new HashMap<>();
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        UserToken token = MXPreferenceEngine.getInstance(this.webView.getContext()).getUserToken();
        // Account headers are added only when both a current account and a stored token exist.
        // Content-Type is sent only in that case.
        if (null != account && null != token) {
            // Authorization is added only for a non-empty access token; a token "abc" gives
            // "Bearer abc".
            if (token.getAccess_token() != null && !"".equals(token.getAccess_token()))
                headers.put("Authorization", "Bearer " + token.getAccess_token());
            if (null != account.getCurrentIdentity())
                headers.put("NETWORK-ID", String.valueOf(account.getCurrentIdentity().getNetwork_id()));
            headers.put("Content-Type", "application/x-www-form-urlencoded");

            // DOMAIN-ID is sent only for ids greater than zero.
            int domainId = MXKit.getInstance().getCurrentDomainId(this.webView.getContext());
            if (domainId > 0) {
                headers.put("DOMAIN-ID", String.valueOf(domainId));
            }
        }
        // Custom headers for this URL are added last, so they overwrite any account header with
        // the same key.
        HashMap<String, String> ch = MXKit.getInstance().getCustomHeaders(url);
        if (null != ch && ch.size() > 0) {
            Iterator<Map.Entry<String, String>> it = ch.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                String k = entry.getKey();
                String v = entry.getValue();
                MXLog.log("mxdebug", "[SystemWebViewEngine][loadUrl] <INJECT> MXUrl is true, tunnel disabled: key {} and value {}", k, v);
                headers.put(k, v);
            }
        }

        // With VPN enabled and a current account, the login name goes in Tunnel-Use. The
        // third-party headers are handed to setProxyHeaders rather than added to this request.
        if (MXKit.getInstance().getKitConfiguration().isVpnEnable(cordova.getActivity()) && null != account) {
            headers.put("Tunnel-Use", account.getLogin_name());

            HashMap<String, String> useHeaders = MXKit.getInstance().getThirdHeaders(url);
            MXKit.getInstance().setProxyHeaders(useHeaders);
            MXLog.log("mxdebug", "[SystemWebViewEngine][loadUrl] <INJECT> MXUrl is true, tunnel enabled: use setProxyHeaders");
        }

        this.webView.loadUrl(url, headers);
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
    public View getView() {
        return webView;
    }

    @Override
    public boolean canGoBack() {
        return this.webView.canGoBack();
    }

    @Override
    public boolean canGoForward() {
        return this.webView.canGoForward();
    }

    @Override
    public boolean goBack() {
        // Returns false without navigating when the activity has no parent and its hasFocus flag
        // is false. The WebView's context must be an MXWebActivity, or the cast throws
        // ClassCastException.
        if (((MXWebActivity) webView.getContext()).getParent() == null
                && !((MXWebActivity) webView.getContext()).hasFocus) {
            MXLog.e("mxdebug", "[goBack] hasFocus hasFocus!!!!!!!!!!");
            return false;
        }
        // For history [A, B] with current index 1, last_url is A and cur_url is B.
        if (this.webView.canGoBack()) {
            WebBackForwardList list = this.webView.copyBackForwardList();
            int index = list.getCurrentIndex();
            WebHistoryItem historyItem = list.getItemAtIndex(index - 1);
            String last_url = historyItem.getUrl();
            String cur_url = list.getItemAtIndex(index).getUrl();
            Boolean closeValue = WebManager.getWebViewUrlValue(cur_url, "mxBackClose");
            // When the current URL carries mxBackClose as true, the window is closed through the
            // UI listener registered under the activity's hashCode, and no back navigation
            // happens.
            if (closeValue != null && closeValue.booleanValue()) {
                MXUIEngine.getInstance().getWebManager().getOnWebViewUIChangeListener(String.valueOf(cordova.getActivity().hashCode())).closeWindow();
                return false;
            }
            else {
                // The per-activity listener is only told the target URL. If the global page-event
                // listener is set, it takes over the back action and the WebView does not
                // navigate.
                WebManager.WebViewPageEventListener webviewListener = MXUIEngine.getInstance().getWebManager().getWebViewPageEventListenerList(String.valueOf(cordova.getActivity().hashCode()));
                if (webviewListener != null) {
                    webviewListener.onGoBack(last_url);
                }
                WebManager.WebViewPageEventListener pageEventListener = MXUIEngine
                        .getInstance()
                        .getWebManager()
                        .getPageEventListener();
                if (pageEventListener != null) {
                    pageEventListener.onGoBack(last_url);
                    return false;
                }

                // Only when no global listener exists does the WebView navigate itself and report
                // true.
                this.webView.goBack();
                return true;
            }
        }
        return false;
    }

    @Override
    public void reload() {
        this.webView.reload();
    }

    @Override
    public void stopLoading() {
        this.webView.stopLoading();
    }

    @Override
    public String getUrl() {
        return this.webView.getUrl();
    }

    @Override
    public void clearCache() {
        this.webView.clearCache(true);
    }

    @Override
    public void clearHistory() {
        this.webView.clearHistory();
    }

    @Override
    public void init(CordovaWebView parentWebView, CordovaInterface cordova, CordovaWebViewEngine.Client client,
                     CordovaResourceApi resourceApi, PluginManager pluginManager,
                     NativeToJsMessageQueue nativeToJsMessageQueue) {
        // A second init throws IllegalStateException, because cordova is already set.
        if (this.cordova != null)
            throw new IllegalStateException();
        if (this.preferences == null)
            this.preferences = parentWebView.getPreferences();
        this.parentWebView = parentWebView;
        this.cordova = cordova;
        this.client = client;
        this.resourceApi = resourceApi;
        this.pluginManager = pluginManager;
        this.nativeToJsMessageQueue = nativeToJsMessageQueue;
        // The WebView is initialised before settings are applied; initWebViewSettings then reads
        // cordova, which is stored just above.
        this.webView.init(this, cordova);

        this.initWebViewSettings();

        // This bridge mode toggles the WebView's network-available state. Any Throwable from that
        // call is swallowed, and queued work runs on the activity's UI thread.
        nativeToJsMessageQueue.addBridgeMode(new NativeToJsMessageQueue.OnlineEventsBridgeMode(new NativeToJsMessageQueue.OnlineEventsBridgeMode.OnlineEventsBridgeModeDelegate() {
            @Override
            public void setNetworkAvailable(boolean value) {
                WebView webViewHandle = webView;
                if (webViewHandle != null)
                    try {
                        webViewHandle.setNetworkAvailable(value);
                    } catch (Throwable e) {
                    }
            }

            @Override
            public void runOnUiThread(Runnable r) {
                cordova.getActivity().runOnUiThread(r);
            }
        }));

        // The eval bridge mode is added only above JELLY_BEAN_MR2, matching evaluateJavascript,
        // which does nothing before KitKat.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            nativeToJsMessageQueue.addBridgeMode(new NativeToJsMessageQueue.EvalBridgeMode(this, cordova));
        }

        // The bridge is created after both bridge modes are added to the queue, then exposed to
        // page JavaScript.
        bridge = new CordovaBridge(pluginManager, nativeToJsMessageQueue);
        exposeJsInterface(webView, bridge);
    }

    @Override
    public void loadUrl(String url, boolean clearNavigationStack) {
        // A null or empty URL goes straight to the WebView, with no headers and no change to
        // isMXURL.
        if (TextUtils.isEmpty(url)) {
            this.webView.loadUrl(url);
            return;
        }
        if (url.startsWith("/")) {
            url = MXKit.getInstance().getKitConfiguration().getServerHost() + url;
        }
        else if (url.startsWith("mxResource")) {
            url = MXCommon.convertLocalNativeUrl(url);
        }
        String hostUrl = MXKit.getInstance().getKitConfiguration().getServerHost();
        // URLs under the server host always take the MX path with account headers.
        if (!MXWebViewEngine.isUnderServer(url, hostUrl)) {
            String newschem = "";
            Uri uri = null;
            try {
                Uri url_intent = Uri.parse(hostUrl);
                uri = Uri.parse(url);
                if (!uri.getScheme().equals(url_intent.getScheme())) {
                    newschem = uri.getScheme() + ":" + url_intent.getSchemeSpecificPart();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            if (uri != null)
                uri.getHost();
            MXLog.log("mxdebug", "[SystemWebViewEngine][loadUrl] url: {} ", url);
            if (!TextUtils.isEmpty(newschem) && MXWebViewEngine.isUnderServer(url, newschem)) {
                this.loadMXUrl(url);
            }
            else {
                isMXURL = false;
                MXLog.log("mxdebug", "[SystemWebViewEngine][loadUrl] isMXURL== false url: {} ", url);
                Map<String, String> headers;
                // Headers start as the URL's custom headers, or an empty map when there are none.
                HashMap<String, String> ch = MXKit.getInstance().getCustomHeaders(url);
                if (null == ch) {
                    headers = new HashMap<>();
                }
                else {
                    headers = ch;
                }
                if (null != headers && headers.size() > 0) {
                    Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, String> entry = it.next();
                        String k = entry.getKey();
                        String v = entry.getValue();
                        headers.put(k, v);
                        MXLog.log("mxdebug", "[SystemWebViewEngine][loadUrl] <INJECT> MXUrl is false, tunnel disabled: key {} and value {}", k, v);
                    }
                }
                boolean vpnEnable = MXKit.getInstance().getKitConfiguration().isVpnEnable(cordova.getActivity());

                UserAccount account = CacheManager.getInstance().getCurrentUser();
                // With a current identity and VPN enabled, only the third-party headers are sent,
                // and they are also set as proxy headers. Without VPN, only the custom headers are
                // sent. An empty map falls back to a plain load.
                if (null != account && null != account.getCurrentIdentity()) {
                    if (vpnEnable) {
                        HashMap<String, String> useHeaders = MXKit.getInstance().getThirdHeaders(url);
                        MXKit.getInstance().setProxyHeaders(useHeaders);
                        MXLog.log("mxdebug", "[SystemWebViewEngine][loadUrl] <INJECT> MXUrl is false, tunnel enabled: use setProxyHeaders");
                        if (null != useHeaders && !useHeaders.isEmpty()) {
                            MXLog.log("mxdebug", "[SystemWebViewEngine][loadUrl] thirdHeaders {}", useHeaders);
                            this.webView.loadUrl(url, useHeaders);
                        }
                        else {
                            this.webView.loadUrl(url);
                        }
                    }
                    else {
                        if (null != headers && !headers.isEmpty()) {
                            MXLog.log("mxdebug", "[SystemWebViewEngine][loadUrl] customHeaders {}", headers);
                            this.webView.loadUrl(url, headers);
                        }
                        else {
                            this.webView.loadUrl(url);
                        }
                    }
                }
                else {
                    // With no account or identity, the URL loads with the custom headers, which
                    // may be empty.
                    this.webView.loadUrl(url, headers);
                }
            }
        }
        else {
            this.loadMXUrl(url);
        }
    }

    @Override
    public void setZoom() {
        // Zoom is enabled with built-in controls, but the on-screen zoom buttons stay hidden;
        // destroy checks the built-in flag.
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setDisplayZoomControls(false);
    }

    @Override
    public void destroy() {

        // Any open dialog is closed first. When built-in zoom controls are on, destruction waits
        // 3000 ms; otherwise it runs at once.
        this.webView.chromeClient.destroyLastDialog();
        if (this.webView.getSettings().getBuiltInZoomControls()){
          this.webView.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                      WebHelper.destroyWebView(webView);
                  }
              }, 3000);
        }else {
            WebHelper.destroyWebView(webView);
        }

        // The receiver is unregistered at once, even when destruction is delayed; a failure is
        // only logged.
        if (receiver != null) {
            try {
                this.webView.getContext().unregisterReceiver(receiver);
            } catch (Exception e) {
                LOG.e(TAG, "Error unregistering configuration receiver: " + e.getMessage(), e);
            }
        }
    }

    @Override
    public void setPaused(boolean value) {
        // pauseTimers and resumeTimers act on all WebViews in the process, while onPause and
        // onResume affect only this view.
        if (value) {
            webView.onPause();
            webView.pauseTimers();
        } else {
            webView.onResume();
            webView.resumeTimers();
        }
    }

    @Override
    public int getTextZoom() {
        // The value is a percentage, where 100 is normal size.
        return (this.webView.getSettings().getTextZoom());
    }

    @Override
    public void setTextZoom(int i) {
        this.webView.getSettings().setTextZoom(i);
    }

    @Override
    public void evaluateJavascript(String js, ValueCallback<String> callback) {
        // Below KitKat, the script does not run and the callback is never invoked.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(js, callback);
        } else {
            LOG.d(TAG, "This webview is using the old bridge");
        }
    }

    public boolean isMXURL() {
        // Reports whether the latest non-empty load took the loadMXUrl path.
        return isMXURL;
    }

    public void setMXURL(boolean MXURL) {
        isMXURL = MXURL;
    }

    public boolean isFierstUrl() {
        return isFierstUrl;
    }

    public void setFierstUrl(boolean fierstUrl) {
        // Only stored here; no other code in this class reads it.
        isFierstUrl = fierstUrl;
    }
}
