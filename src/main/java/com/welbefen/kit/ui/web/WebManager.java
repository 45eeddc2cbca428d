/*
 * Collects the web container's shared listeners and settings in one object that web pages, JS
 * plugins and other screens reach. Per-page state lives in HashMaps keyed by a page key (the
 * string form of the web activity's hashCode, per the class comment). Single-slot listeners are
 * replaced by each setter call. Pop-menu listeners sit in an ordered list, and pending Cordova
 * callback contexts are kept by callback id so that another screen can answer a JS call later.
 * getIntent chooses which activity class hosts a web app, and getWebViewUrlValue reads boolean
 * flags from a page URL's query.
 */
package com.welbefen.kit.ui.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.callback.MXJsonCallBack;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.web.MiniProgramsBallHelper;
import com.welbefen.kit.plugin.web.MXFloatWebSub0Activity;
import com.welbefen.kit.plugin.web.MXFloatWebSub1Activity;
import com.welbefen.kit.plugin.web.MXFloatWebSub2Activity;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.utils.ResourceUtils;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Joins the web container to the rest of the kit: the JS plugins, the web view engines and other
 * screens reach the open web pages through it. Per-page state is kept under the page's key, the
 * string form of the web activity's hashCode.
 */
public class WebManager {

    /**
     * Page key to the app id shown in that page; a second set for the same key overwrites it.
     */
    private final Map<String, String> currentAppIds = new HashMap<String, String>();
    /**
     * One UI listener per page; adding another under the same key replaces the first, and
     * removeOnWebViewUIChangeListener drops it.
     */
    private final Map<String, OnWebViewUIChangeListener> uiChangeListeners = new HashMap<String, OnWebViewUIChangeListener>();
    /**
     * One page event listener per page key, separate from the single global pageEventListener
     * field below.
     */
    private final Map<String, WebViewPageEventListener> pageEventListeners = new HashMap<String, WebViewPageEventListener>();
    /**
     * Holds only non-null listeners, because setCustomHeaderOnBackListener removes the entry
     * instead of storing null.
     */
    private final Map<String, CustomHeaderOnBackListener> customHeaderOnBackListeners = new HashMap<String, CustomHeaderOnBackListener>();
    /**
     * Callback id to the Cordova context of a JS call still waiting for its answer; adding a
     * context with the same id replaces the older one.
     */
    private final Map<String, CallbackContext> jsCallBackContexts = new HashMap<String, CallbackContext>();
    /**
     * Kept in insertion order and allows duplicates; clearPopListener empties it.
     */
    private final List<WebViewPopListener> popListenerList = new ArrayList<WebViewPopListener>();

    private MXWebActivity mxWebActivity;
    private MXUIEngine.NetworkSwitchListener networkSwitchListener;
    /**
     * A single page event listener shared by all pages, unlike the keyed pageEventListeners map.
     */
    private WebViewPageEventListener pageEventListener;
    private OnWebkitStateChangeListener onWebkitStateChangeListener;
    private MXWebviewListener mxWebviewListener;
    private onJSCallback onJSCallback;
    private onScrollChangeCallback onScrollChangeCallback;
    private OnShareClickListener onShareClickListener;
    private OnCollectionClickListener onCollectionClickListener;
    private MXJsonCallBack shareJSListener;
    private ScanListener scanListener;
    private View headerView;
    private AppInfo appInfo;
    private String webViewCacheDatabasePath;
    private boolean keyboardShown;
    private int scenarioId;
    private int globalTaskId;

    /**
     * The value of a query parameter of url read as a boolean (e.g. mxBackClose=true), or null
     * when url does not carry it.
     */
    public static Boolean getWebViewUrlValue(String url, String key) {
        // A null url short-cuts to null; Uri.parse and getQueryParameter are only reached with a
        // real string.
        if (url == null) {
            return null;
        }
        try {
            // Boolean.valueOf is true only for "true" in any case, so "?mxBackClose=TRUE" gives
            // true, while "?mxBackClose=1" or an empty value gives false, not null. Only a missing
            // parameter gives null.
            String value = Uri.parse(url).getQueryParameter(key);
            return value == null ? null : Boolean.valueOf(value);
        } catch (Exception e) {
            // getQueryParameter throws on opaque URIs such as "mailto:x"; those and any other
            // parse failure give null, the same as an absent parameter.
            return null;
        }
    }

    /**
     * The screen for a web app: one of the three floating-ball pages (order 0 to 2) when mini
     * programs can float, else the plain web page. restore brings back a page already open.
     */
    public Intent getIntent(Context context, String appId, int order, boolean restore) {
        // The plain web page is the fallback when floating is off or the order is out of range.
        Class<?> target = MXWebActivity.class;
        // Floating needs both the boolean resource "mx_web_mini_programs_float_on" and an order
        // from 0 to COUNT_FLOAT_ADD_MAX - 1. Order 0 maps to Sub0 and order 1 to Sub1. Every other
        // order that passes this check maps to Sub2.
        if (ResourceUtils.getBooleanByName(context, "mx_web_mini_programs_float_on")
                && order >= 0 && order < MiniProgramsBallHelper.COUNT_FLOAT_ADD_MAX) {
            target = order == 0 ? MXFloatWebSub0Activity.class
                    : order == 1 ? MXFloatWebSub1Activity.class : MXFloatWebSub2Activity.class;
        }
        Intent intent = new Intent(context, target);
        // NEW_TASK is required when the intent is started from a Context that is not an Activity,
        // such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (restore) {
            // With REORDER_TO_FRONT, an instance of the target activity that is already in the
            // task is brought forward instead of a new one being created.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        return intent;
    }

    /**
     * Does nothing until setNetworkSwitchListener has registered a listener.
     */
    public void switchNetwork(int networkId) {
        if (networkSwitchListener != null) {
            networkSwitchListener.switchNetwork(networkId);
        }
    }

    public void setNetworkSwitchListener(MXUIEngine.NetworkSwitchListener networkSwitchListener) {
        this.networkSwitchListener = networkSwitchListener;
    }

    public String getCurrentAppId(String pageKey) {
        return currentAppIds.get(pageKey);
    }

    public void setCurrentAppId(String pageKey, String appId) {
        currentAppIds.put(pageKey, appId);
    }

    public void addOnWebViewUIChangeListener(String pageKey, OnWebViewUIChangeListener listener) {
        uiChangeListeners.put(pageKey, listener);
    }

    public OnWebViewUIChangeListener getOnWebViewUIChangeListener(String pageKey) {
        return uiChangeListeners.get(pageKey);
    }

    public void removeOnWebViewUIChangeListener(String pageKey) {
        uiChangeListeners.remove(pageKey);
    }

    public void addWebViewPageEventListener(String pageKey, WebViewPageEventListener listener) {
        pageEventListeners.put(pageKey, listener);
    }

    /**
     * Despite the name, returns the single listener stored for that page, or null.
     */
    public WebViewPageEventListener getWebViewPageEventListenerList(String pageKey) {
        return pageEventListeners.get(pageKey);
    }

    public void removeWebViewPageEventListener(String pageKey) {
        pageEventListeners.remove(pageKey);
    }

    public void setCustomHeaderOnBackListener(String pageKey, CustomHeaderOnBackListener listener) {
        // Passing null unregisters the page, so getCustomHeaderOnBackListener then returns null.
        if (listener == null) {
            customHeaderOnBackListeners.remove(pageKey);
        } else {
            customHeaderOnBackListeners.put(pageKey, listener);
        }
    }

    public CustomHeaderOnBackListener getCustomHeaderOnBackListener(String pageKey) {
        return customHeaderOnBackListeners.get(pageKey);
    }

    /** Keeps a JS call open until another screen answers it (getJsCallBackContext). */
    public void addJsCallBackContext(CallbackContext callbackContext) {
        // A null context is ignored; the context is stored under its own callback id, which
        // getJsCallBackContext later uses.
        if (callbackContext != null) {
            jsCallBackContexts.put(callbackContext.getCallbackId(), callbackContext);
        }
    }

    public CallbackContext getJsCallBackContext(String callbackId) {
        // A null id returns null without touching the map.
        return callbackId == null ? null : jsCallBackContexts.get(callbackId);
    }

    public void addPopListenerList(WebViewPopListener listener) {
        popListenerList.add(listener);
    }

    public List<WebViewPopListener> getPopListenerList() {
        // Returns the live list, not a copy, so changes by the caller affect what later callers
        // see.
        return popListenerList;
    }

    public void clearPopListener() {
        popListenerList.clear();
    }

    public void setMxWebActivity(MXWebActivity mxWebActivity) {
        this.mxWebActivity = mxWebActivity;
    }

    public void clearWebActivity() {
        // Same effect as setMxWebActivity(null).
        mxWebActivity = null;
    }

    public WebViewPageEventListener getPageEventListener() {
        return pageEventListener;
    }

    public void setPageEventListener(WebViewPageEventListener pageEventListener) {
        this.pageEventListener = pageEventListener;
    }

    public OnWebkitStateChangeListener getOnWebkitStateChangeListener() {
        return onWebkitStateChangeListener;
    }

    public void setOnWebkitStateChangeListener(OnWebkitStateChangeListener listener) {
        this.onWebkitStateChangeListener = listener;
    }

    public MXWebviewListener getMxWebviewListener() {
        return mxWebviewListener;
    }

    public void setMxWebviewListener(MXWebviewListener mxWebviewListener) {
        this.mxWebviewListener = mxWebviewListener;
    }

    public onJSCallback getOnJSCallback() {
        return onJSCallback;
    }

    public void setOnJSCallback(onJSCallback onJSCallback) {
        this.onJSCallback = onJSCallback;
    }

    public onScrollChangeCallback getOnScrollChangeCallback() {
        return onScrollChangeCallback;
    }

    public void setOnScrollChangeCallback(onScrollChangeCallback onScrollChangeCallback) {
        this.onScrollChangeCallback = onScrollChangeCallback;
    }

    public OnShareClickListener getOnShareClickListener() {
        return onShareClickListener;
    }

    public void setOnShareClickListener(OnShareClickListener onShareClickListener) {
        this.onShareClickListener = onShareClickListener;
    }

    public OnCollectionClickListener getOnCollectionClickListener() {
        return onCollectionClickListener;
    }

    public void setOnCollectionClickListener(OnCollectionClickListener onCollectionClickListener) {
        this.onCollectionClickListener = onCollectionClickListener;
    }

    public MXJsonCallBack getShareJSListener() {
        return shareJSListener;
    }

    public void setShareJSListener(MXJsonCallBack shareJSListener) {
        this.shareJSListener = shareJSListener;
    }

    public ScanListener getScanListener() {
        return scanListener;
    }

    public void setScanListener(ScanListener scanListener) {
        this.scanListener = scanListener;
    }

    public View getHeaderView() {
        return headerView;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setWebViewCacheDatabasePath(String webViewCacheDatabasePath) {
        this.webViewCacheDatabasePath = webViewCacheDatabasePath;
    }

    public void setKeyboardShown(boolean keyboardShown) {
        this.keyboardShown = keyboardShown;
    }

    public int getScenarioId() {
        return scenarioId;
    }

    public void setScenarioId(int scenarioId) {
        this.scenarioId = scenarioId;
    }

    public int getGlobalTaskId() {
        return globalTaskId;
    }

    public void setGlobalTaskId(int globalTaskId) {
        this.globalTaskId = globalTaskId;
    }

    /** The page's own controls, which the JS plugins drive. */
    public interface OnWebViewUIChangeListener {
        boolean isHeaderVisible();

        int getStatusAndHeaderHeight(boolean isReturnStatusHeight);

        void closeWindow();

        void closeWindowForResult(JSONArray personsJson);

        void customHeaderMenu(String json);

        void disableBackKey();

        /**
         * The implementation answers the JS call through the given CallbackContext.
         */
        void disableTranslucentHeader(CallbackContext callbackContext);

        void enableTranslucentHeader(String height, CallbackContext callbackContext);

        void hideHomeButton();

        void hideOptionMenu();

        void hideToolbar();

        void hideWebViewTitle();

        void openUrlPage(String url);

        /**
         * The header is described by the JSON object from the page, and the result goes back
         * through callbackContext.
         */
        void setCustomHeader(JSONObject jsonObject, CallbackContext callbackContext);

        void setHeaderColor(String color);

        void setPopupMenuBgColor(String color);

        void setWebViewTitle(String title);

        void showHomeButton();

        void showOptionMenu();

        void showToolbar();

        void showWatermark();

        void showWebViewHeader();

        void showWebViewTitle(String title);

        void showZoomPanel();
    }

    /**
     * Loading progress of the web view, held in the single onWebkitStateChangeListener slot.
     */
    public interface OnWebkitStateChangeListener {
        void onPageStarted();

        void onProgressChanged(int progress);

        void onPageFinished();
    }

    /**
     * A single hook, held in mxWebviewListener, for URL loading and generic messages from the web
     * view.
     */
    public interface MXWebviewListener {
        boolean shouldOverrideUrlLoading(Context context, String url);

        Object onMessage(Context context, String message, Object data);
    }

    public interface WebViewPageEventListener {
        void onGoBack(String url);

        void finish();
    }

    /**
     * Registered per page with setCustomHeaderOnBackListener; it is looked up when the back key is
     * handled for a page with a custom header.
     */
    public interface CustomHeaderOnBackListener {
        boolean customBackKeyAction();
    }

    public interface WebViewPopListener {
        void onPopItemClickListener(String cmd);
    }

    public interface OnShareClickListener {
        void onShareToChatClick();

        void onShareToCircleClick();
    }

    public interface OnCollectionClickListener {
        void onLinkCollection();
    }

    /**
     * Selection results arrive either as a raw string or as a parsed JSONObject, each in a
     * single-select and a multi-select form.
     */
    public interface OnUserSelectListener {
        void onMutiSelect(String result);

        void onSingleSelect(String result);

        void onMutiSelect(JSONObject result);

        void onSingleSelect(JSONObject result);
    }

    /**
     * Receives either the scanned text or a cancel; held in the single scanListener slot.
     */
    public interface ScanListener {
        void onScanResult(String result);

        void onScanCancel();
    }

    public interface onJSCallback {
        void getChangeParam(String headJson);
    }

    public interface onScrollChangeCallback {
        void onScroll(int scrollX, int scrollY, int scrolledY);
    }
}
